/*
 * setData flattens the response into mRows: PaymentMethod objects, then the add-card row as an
 * Integer string resource, then StoredValueManualEntryType objects. onBindViewHolder tells them
 * apart by type. The default, rename and delete actions change the PaymentMethod in place or pass
 * it unchanged, then hand it to the matching listener; the adapter stores nothing itself. label is
 * static and is also used by GatewayPaymentProcessor's chooser dialog.
 */
package com.belravel.concessions.ui.creditcard;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.R;
import com.belravel.concessions.core.data.model.PaymentMethod;
import com.belravel.concessions.core.data.model.response.PaymentMethodsResponse;
import com.belravel.concessions.core.data.model.response.PaymentMethodsResponse.ExtraData.Bypass.StoredValueManualEntryType;
import com.belravel.concessions.ui.common.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the payment management screen: the stored methods (default/rename/delete when the
 * gateway's list is editable), then "add a card", then one "add" row per Bypass stored-value type.
 */
public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.ViewHolder> {
    /**
     * Holds zero or more methods, exactly one Integer add row, then zero or more stored-value
     * types.
     */
    private final List<Object> mRows = new ArrayList<>();
    /**
     * Controls the three method buttons; a change rebinds every row.
     */
    private boolean mEditable;
    /**
     * The identifier of the row to mark activated; null marks none.
     */
    private String mSelectedIdentifier;
    /**
     * None of these listeners is checked for null before use, so each must be set before its
     * button or row can be tapped.
     */
    private OnItemClickListener<PaymentMethod> mOnItemRemovedListener;
    private OnItemClickListener<PaymentMethod> mOnItemUpdatedListener;
    private OnItemClickListener<PaymentMethod> mOnItemRenamedListener;
    private View.OnClickListener mOnAddCreditCardClickListener;
    private OnItemClickListener<StoredValueManualEntryType> mBypassStoredValueAddListener;

    public void setOnItemRemovedListener(OnItemClickListener<PaymentMethod> listener) {
        mOnItemRemovedListener = listener;
    }

    public void setOnItemUpdatedListener(OnItemClickListener<PaymentMethod> listener) {
        mOnItemUpdatedListener = listener;
    }

    public void setOnItemRenamedListener(OnItemClickListener<PaymentMethod> listener) {
        mOnItemRenamedListener = listener;
    }

    public void setOnAddCreditCardClickListener(View.OnClickListener listener) {
        mOnAddCreditCardClickListener = listener;
    }

    public void setBypassStoredValueAddListener(OnItemClickListener<StoredValueManualEntryType> listener) {
        mBypassStoredValueAddListener = listener;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }

    /**
     * Shows the response's methods and add rows; the method with the selected identifier (may be
     * null) is marked.
     */
    public void setData(PaymentMethodsResponse response, String selectedIdentifier) {
        // Matched with equals against each method's getIdentifier during binding.
        mSelectedIdentifier = selectedIdentifier;
        mRows.clear();
        if (response.getPaymentMethods() != null) {
            mRows.addAll(response.getPaymentMethods());
        }
        // The add-card row is kept as its string resource id. onBindViewHolder's last branch casts
        // any row that is not a method or stored-value type to Integer.
        mRows.add(R.string.com_belravel_concessions_payment_method_add);
        // Each level is checked; a missing level just means no stored-value rows.
        if (response.getExtraData() != null && response.getExtraData().getBypass() != null
                && response.getExtraData().getBypass().getStoredValueManualEntryTypes() != null) {
            mRows.addAll(response.getExtraData().getBypass().getStoredValueManualEntryTypes());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.concessions_item_payment_method, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Object row = mRows.get(position);
        boolean method = row instanceof PaymentMethod;
        // Set or reset on every bind, because a recycled holder may still carry the mark from an
        // earlier row.
        holder.itemView.setActivated(method && mSelectedIdentifier != null && mSelectedIdentifier.equals(((PaymentMethod) row).getIdentifier()));
        for (View button : new View[]{holder.update, holder.rename, holder.delete}) {
            // The buttons show only on method rows, and only in editable mode.
            button.setVisibility(method && mEditable ? View.VISIBLE : View.GONE);
        }
        // Cleared first so a recycled holder from an add row does not keep its click handler on a
        // method row.
        holder.itemView.setOnClickListener(null);
        if (method) {
            final PaymentMethod paymentMethod = (PaymentMethod) row;
            holder.name.setText(label(paymentMethod));
            holder.update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this object's flag changes here; other rows keep theirs until setData
                    // runs again.
                    paymentMethod.setDefault(true);
                    mOnItemUpdatedListener.onItemClick(paymentMethod);
                }
            });
            holder.rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rename(v, paymentMethod);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemRemovedListener.onItemClick(paymentMethod);
                }
            });
        } else if (row instanceof StoredValueManualEntryType) {
            // The type's name fills the string resource's format argument.
            holder.name.setText(holder.itemView.getContext().getString(R.string.com_belravel_concessions_payment_method_add_stored_value, ((StoredValueManualEntryType) row).getName()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBypassStoredValueAddListener.onItemClick((StoredValueManualEntryType) row);
                }
            });
        } else {
            // setText(int) resolves the resource id into its text.
            holder.name.setText((Integer) row);
            // With no listener set, this row ignores taps.
            holder.itemView.setOnClickListener(mOnAddCreditCardClickListener);
        }
    }

    /** "Nickname" or "Visa •••• 1111", with the expiry and a mark on the default method. */
    public static String label(PaymentMethod method) {
        // A nickname is used only when non-empty; otherwise the text is the card type, four
        // bullets and the last four digits.
        String name = method.getNickname() != null && !method.getNickname().isEmpty() ? method.getNickname()
                : method.getCardType() + " \u2022\u2022\u2022\u2022 " + method.getLastFour();
        // A default method named "Work" with no expiration gives "✓ Work"; an expiration is added
        // after two spaces.
        return (method.isDefault() ? "\u2713 " : "") + name + (method.getExpiration() != null ? "  " + method.getExpiration() : "");
    }

    private void rename(View view, final PaymentMethod method) {
        final EditText editText = new EditText(view.getContext());
        editText.setId(R.id.payment_method_nickname);
        // Prefilled with the current nickname, which may be null and then shows as empty.
        editText.setText(method.getNickname());
        new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.com_belravel_concessions_payment_method_rename)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed before it is stored; an all-space entry becomes empty, so label
                        // falls back to the card type and last four.
                        method.setNickname(editText.getText().toString().trim());
                        mOnItemRenamedListener.onItemClick(method);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Looks up the name view and the three buttons once per holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button update;
        final Button rename;
        final Button delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.payment_method_name);
            update = itemView.findViewById(R.id.payment_method_update);
            rename = itemView.findViewById(R.id.payment_method_rename);
            delete = itemView.findViewById(R.id.payment_method_delete);
        }
    }
}
