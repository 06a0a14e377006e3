/*
 * setOrder flattens the order into one row list: line items first, then discount-code strings,
 * then the Order itself as the totals row. onBindViewHolder tells the row kinds apart by type and
 * fills one shared layout. The delete button goes to the item listener for line items and to the
 * discount-code listener for codes, and it is hidden on the totals row. Amounts are formatted with
 * two decimals in the device locale.
 */
package com.belravel.concessions.ui.checkout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.data.model.LineItem;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.StringCustomization;
import com.belravel.concessions.ui.common.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The order's line items (with their customisations and a delete button), its discount codes
 * (with a remove button) and its totals.
 */
public class CheckoutAdapter extends RecyclerView.Adapter<CheckoutAdapter.ViewHolder> {
    private final Page mPage;
    /**
     * Mixed rows in a fixed order: LineItem objects, then String codes, then exactly one Order,
     * always last.
     */
    private final List<Object> mRows = new ArrayList<>();
    /**
     * Source of the totals row and of the UUID sent when a code is removed.
     */
    private Order mOrder;
    private OnItemClickListener<LineItem> mOnItemClickListener;
    private OnDiscountCodeRemoveListener mOnDiscountCodeRemoveListener;

    public CheckoutAdapter(Page page) {
        mPage = page;
    }

    public void setOnItemClickListener(OnItemClickListener<LineItem> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnDiscountCodeRemoveListener(OnDiscountCodeRemoveListener listener) {
        mOnDiscountCodeRemoveListener = listener;
    }

    public void setOrder(Order order) {
        mOrder = order;
        // Every call rebuilds all rows from the new order and refreshes the whole list.
        mRows.clear();
        if (order.getLineItems() != null) {
            mRows.addAll(order.getLineItems());
        }
        if (order.getDiscountCodes() != null) {
            mRows.addAll(order.getDiscountCodes());
        }
        // The order is always appended, so the list has at least one row: two items and one code
        // give four rows.
        mRows.add(order);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.concessions_item_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Object row = mRows.get(position);
        // Only the totals row hides the delete button; line items and codes show it.
        holder.mDeleteButton.setVisibility(row instanceof Order ? View.GONE : View.VISIBLE);
        if (row instanceof LineItem) {
            LineItem lineItem = (LineItem) row;
            // Quantity 2 and name "Soda" give "2 x Soda".
            holder.mNameTextView.setText(String.format(Locale.getDefault(), "%d x %s", lineItem.getQuantity(), lineItem.getName()));
            holder.mDetailTextView.setText(details(lineItem));
            // The row shows unit price times quantity: 2.5 × 3 = 7.5, shown "7.50".
            holder.mPriceTextView.setText(amount(lineItem.getPrice() * lineItem.getQuantity()));
        } else if (row instanceof String) {
            // The code is put into the string resource's format argument; code rows have no detail
            // or price.
            holder.mNameTextView.setText(holder.itemView.getContext().getString(R.string.com_belravel_concessions_checkout_discount_code, row));
            holder.mDetailTextView.setText("");
            holder.mPriceTextView.setText("");
        } else {
            holder.mNameTextView.setText(R.string.com_belravel_concessions_checkout_totals);
            // Subtotal and discount come from mOrder, the same object as this row.
            holder.mDetailTextView.setText(holder.itemView.getContext().getString(R.string.com_belravel_concessions_checkout_subtotal_discount,
                    amount(mOrder.getSubtotal()), amount(mOrder.getDiscount())));
            holder.mPriceTextView.setText(amount(mOrder.getTotal()));
        }
        // Set again on every bind because holders are recycled. The else branch is reached only by
        // code rows, since the totals row's button is hidden; both listeners must be set before
        // any tap.
        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (row instanceof LineItem) {
                    mOnItemClickListener.onItemClick((LineItem) row);
                } else {
                    mOnDiscountCodeRemoveListener.onDiscountCodeRemove(mOrder.getUUID(), (String) row);
                }
            }
        });
    }

    private static String amount(float amount) {
        // Always two decimals in the default locale: 3.5 gives "3.50", or "3,50" where a comma is
        // the decimal mark.
        return String.format(Locale.getDefault(), "%.02f", amount);
    }

    private static String details(LineItem lineItem) {
        // Child item names come first, then each text customisation in quotes, one per line; trim
        // drops the final newline. A child "Ice" and the value no salt give Ice, then "no salt" on
        // the next line; with neither, the text is empty.
        StringBuilder details = new StringBuilder();
        if (lineItem.getChildLineItems() != null) {
            for (LineItem child : lineItem.getChildLineItems()) {
                details.append(child.getName()).append('\n');
            }
        }
        if (lineItem.getStringCustomizations() != null) {
            for (StringCustomization customization : lineItem.getStringCustomizations()) {
                details.append('"').append(customization.getValue()).append("\"\n");
            }
        }
        return details.toString().trim();
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    /**
     * Looks up the four views once per holder, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mNameTextView;
        final TextView mDetailTextView;
        final TextView mPriceTextView;
        final View mDeleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            mNameTextView = itemView.findViewById(R.id.line_item_name);
            mDetailTextView = itemView.findViewById(R.id.line_item_detail);
            mPriceTextView = itemView.findViewById(R.id.line_item_price);
            mDeleteButton = itemView.findViewById(R.id.line_item_delete);
        }
    }
}
