/*
 * Fills a menu item row for both menu adapters from the item and the cart. setOrders must run
 * before binding, because it groups every line item of the given orders by menu item UUID. bind
 * looks up the item's line items to show their total quantity in a QuantityCounterView. For items
 * with child items, it also adds one customisation block per line item. The widgets only report
 * taps to the listener fields the adapters assign, and new data appears only after the next
 * setOrders and rebind.
 */
package com.belravel.concessions.ui.menu;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belravel.concessions.R;
import com.belravel.concessions.core.data.model.LineItem;
import com.belravel.concessions.core.data.model.MenuItem;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.StringCustomization;
import com.belravel.concessions.ui.common.OnItemClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Binds a menu item row for both menu adapters: the count of the item in the cart, +/-, and
 * for each of its line items the customisations (delete, choices, text).
 */
class MenuItemBinder {
    MenuAdapterInterfaces.OnOrderUpdateListener mOrderListener;
    MenuAdapterInterfaces.OnCustomizationItemUpdateListener mCustomizationListener;
    MenuAdapterInterfaces.OnCustomizationDeleteClickListener mDeleteListener;
    MenuAdapterInterfaces.OnRequiredCustomizationItemUpdateListener mRequiredListener;
    MenuAdapterInterfaces.OnStringCustomizationItemUpdateListener mStringListener;
    OnItemClickListener<MenuItem> mImageListener;
    /**
     * Maps each menu item UUID to its line items across all orders, in the order met; each
     * setOrders call rebuilds it from scratch.
     */
    private final Map<String, List<LineItem>> mLineItems = new HashMap<>();

    void setOrders(List<Order> orders) {
        mLineItems.clear();
        if (orders == null) {
            return;
        }
        for (Order order : orders) {
            if (order.getLineItems() != null) {
                for (LineItem lineItem : order.getLineItems()) {
                    // Line items of the same menu item from different orders land in one list, so
                    // their quantities add up in the counter.
                    if (!mLineItems.containsKey(lineItem.getMenuItemUUID())) {
                        mLineItems.put(lineItem.getMenuItemUUID(), new ArrayList<LineItem>());
                    }
                    mLineItems.get(lineItem.getMenuItemUUID()).add(lineItem);
                }
            }
        }
    }

    void bind(View row, final MenuItem item) {
        ((TextView) row.findViewById(R.id.item_name)).setText(item.getProduct().getName());
        ((TextView) row.findViewById(R.id.item_price)).setText(String.format(Locale.getDefault(), "%.02f", item.getProduct().getPrice()));
        ImageView imageView = row.findViewById(R.id.item_image);
        Glide.with(imageView).load(item.getProduct().getImageURL()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageListener.onItemClick(item);
            }
        });

        // An item not in the cart gets a fresh empty list, so its count is 0 and decrement does
        // nothing.
        final List<LineItem> lineItems = mLineItems.containsKey(item.getUUID()) ? mLineItems.get(item.getUUID()) : new ArrayList<LineItem>();
        final QuantityCounterView counter = row.findViewById(R.id.quantity_counter);
        int count = 0;
        for (LineItem lineItem : lineItems) {
            // The counter shows the sum of quantities, not the number of line items: line items
            // with quantities 2 and 1 show 3.
            count += lineItem.getQuantity();
        }
        counter.setCount(count);
        counter.setOnCounterClickListener(new QuantityCounterView.OnCounterClickListener() {
            @Override
            public void onIncrement() {
                counter.setCount(counter.getCount() + 1);
                mOrderListener.onOrderAdded(counter, item);
            }

            @Override
            public void onDecrement() {
                // Decrement always names the last line item grouped for this menu item as the one
                // to remove.
                if (!lineItems.isEmpty()) {
                    counter.setCount(counter.getCount() - 1);
                    mOrderListener.onOrderRemoved(counter, lineItems.get(lineItems.size() - 1));
                }
            }
        });

        LinearLayout container = row.findViewById(R.id.item_customizations);
        // Rows are recycled, so customisation views left from a previously bound item are cleared
        // before new ones are added.
        container.removeAllViews();
        if (item.getChildItems() != null && !item.getChildItems().isEmpty()) {
            for (int i = 0; i < lineItems.size(); i++) {
                addCustomizations(container, item, lineItems.get(i), i + 1);
            }
        }
    }

    /**
     * Builds one block: a header with the numbered label and a Delete button, then one input per
     * child item. String customisations become text fields; the other children become radio
     * buttons for a single-choice item and check boxes otherwise.
     */
    private void addCustomizations(LinearLayout container, MenuItem item, final LineItem lineItem, int number) {
        Context context = container.getContext();
        LinearLayout header = new LinearLayout(context);
        TextView label = new TextView(context);
        label.setText(context.getString(R.string.com_belravel_concessions_menu_customization, item.getProduct().getName(), number));
        header.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button delete = new Button(context);
        delete.setText(R.string.com_belravel_concessions_checkout_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteListener.onCustomizationDeleteClick(lineItem);
            }
        });
        header.addView(delete);
        container.addView(header);

        // A RadioGroup exists only for single-choice items. Its presence makes the options radio
        // buttons and sends their clicks to the required listener.
        final RadioGroup group = item.isSingleChoice() ? new RadioGroup(context) : null;
        for (final MenuItem child : item.getChildItems()) {
            if (child.isStringCustomization()) {
                final EditText editText = new EditText(context);
                editText.setSingleLine(true);
                editText.setHint(child.getProduct().getName());
                editText.setText(stringValue(lineItem, child));
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                        mStringListener.onStringCustomizationItemUpdated(v.getText().toString(), child, lineItem);
                        // Returning false lets the default handling of the Done action still run.
                        return false;
                    }
                });
                container.addView(editText);
                continue;
            }
            final LineItem chosen = childLineItem(lineItem, child);
            CompoundButton button = group != null ? new RadioButton(context) : new CheckBox(context);
            button.setText(child.getProduct().getName());
            button.setChecked(chosen != null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group != null) {
                        // Tapping the radio option that is already chosen sends nothing; only a
                        // change of choice is reported.
                        if (chosen == null) {
                            mRequiredListener.onCustomizationItemUpdated(child, lineItem);
                        }
                    } else if (chosen == null) {
                        mCustomizationListener.onCustomizationItemAdded(child, lineItem);
                    } else {
                        mCustomizationListener.onCustomizationItemRemoved(chosen);
                    }
                }
            });
            (group != null ? group : container).addView(button);
        }
        if (group != null) {
            container.addView(group);
        }
    }

    /**
     * Finds, by UUID, the child line item recording this child menu item on the given line item,
     * or returns null if that child is not chosen.
     */
    private static LineItem childLineItem(LineItem lineItem, MenuItem child) {
        if (lineItem.getChildLineItems() != null) {
            for (LineItem childLineItem : lineItem.getChildLineItems()) {
                if (child.getUUID().equals(childLineItem.getMenuItemUUID())) {
                    return childLineItem;
                }
            }
        }
        return null;
    }

    private static String stringValue(LineItem lineItem, MenuItem child) {
        if (lineItem.getStringCustomizations() != null) {
            for (StringCustomization customization : lineItem.getStringCustomizations()) {
                if (child.getUUID().equals(customization.getMenuItemUUID())) {
                    return customization.getValue();
                }
            }
        }
        // With no stored text the result is an empty string, so the field shows only its hint.
        return "";
    }
}
