/*
 * Lists the vendor orders of one past order, reusing PastOrdersAdapter's ViewHolder and its order
 * row layout. setOrder copies the order's vendor orders into the adapter's own list and refreshes
 * every row. Each row shows the vendor name, the status message and a text summary of its line
 * items, with the cancel and retry buttons hidden. Tapping a row passes its vendor order to the
 * click listener.
 */
package com.belravel.concessions.ui.orders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.data.model.LineItem;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.VendorOrder;
import com.belravel.concessions.ui.common.OnItemClickListener;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The vendor orders of an order: vendor, status and items; tapping one orders it again.
 */
public class PastOrderDetailsAdapter extends RecyclerView.Adapter<PastOrdersAdapter.ViewHolder> {
    private final Page mPage;
    /**
     * The adapter's own list of vendor orders, cleared and refilled by each setOrder.
     */
    private final List<VendorOrder> mVendorOrders = new ArrayList<>();
    private OnItemClickListener<VendorOrder> mOnItemClickListener;

    public PastOrderDetailsAdapter(Page page) {
        mPage = page;
    }

    public void setOnItemClickListener(OnItemClickListener<VendorOrder> listener) {
        mOnItemClickListener = listener;
    }

    public void setOrder(Order order) {
        mVendorOrders.clear();
        // A null vendor order list leaves the adapter empty.
        if (order.getVendorOrders() != null) {
            mVendorOrders.addAll(order.getVendorOrders());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PastOrdersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PastOrdersAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.concessions_item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PastOrdersAdapter.ViewHolder holder, int position) {
        final VendorOrder vendorOrder = mVendorOrders.get(position);
        holder.mNameTextView.setText(vendorOrder.getVendor().getName());
        holder.mStatusTextView.setText(vendorOrder.getStatusMessage());
        StringBuilder items = new StringBuilder();
        if (vendorOrder.getLineItems() != null) {
            for (LineItem lineItem : vendorOrder.getLineItems()) {
                // Each line item becomes one line such as "2 x Hot dog". trim then drops the final
                // newline, and a vendor order with no line items gets empty text.
                items.append(lineItem.getQuantity()).append(" x ").append(lineItem.getName()).append('\n');
            }
        }
        holder.mDetailTextView.setText(items.toString().trim());
        // Both buttons are hidden on every bind, so a recycled row never shows them in this list.
        holder.mCancelButton.setVisibility(View.GONE);
        holder.mRetryButton.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(vendorOrder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVendorOrders.size();
    }
}
