/*
 * Binds a list of orders to rows that show each order's name, status message and two-decimal
 * total. Each row's Cancel and Retry buttons appear only when the order reports it can be
 * cancelled or retried. setOrderList replaces the list whole and redraws every row. The host sets
 * the item listener and the cancel/retry listener, and they are read only when a row or button is
 * tapped. Each bound row keeps its own Order, so a tap reports the order that row was last bound
 * to.
 */
package com.belravel.concessions.ui.orders;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.ads.AdsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.ui.common.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Past order rows: name, status, total, and Cancel / Retry when the order allows them.
 */
public class PastOrdersAdapter extends RecyclerView.Adapter<PastOrdersAdapter.ViewHolder> {

    /**
     * Callbacks for the two per-row actions; each receives the order of the tapped row.
     */
    public interface OnCancelOrRetryClickListener {
        void onRetryClick(Order order);

        void onCancelClick(Order order);
    }

    /**
     * The adapter's own copy of the orders; setOrderList refills it rather than keeping the
     * caller's list.
     */
    private final List<Order> mOrders = new ArrayList<>();
    private OnItemClickListener<Order> mOnItemClickListener;
    private OnCancelOrRetryClickListener mOnCancelOrRetryClickListener;
    private List<AdsManager.InlineAd> mInlineAds = new ArrayList<>();

    public void setOnItemClickListener(OnItemClickListener<Order> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnCancelOrRetryClickListener(OnCancelOrRetryClickListener listener) {
        mOnCancelOrRetryClickListener = listener;
    }

    /**
     * The list must not be null, since addAll is called on it directly. Every row is redrawn, with
     * no per-item change animation.
     */
    public void setOrderList(List<Order> orders) {
        mOrders.clear();
        mOrders.addAll(orders);
        notifyDataSetChanged();
    }

    public void setInlineAds(List<AdsManager.InlineAd> inlineAds, AdsManager.AdPage adPage, Page page) {
        mInlineAds = inlineAds;
    }

    public void resetVisibleInlineAds() {
        mInlineAds = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.concessions_item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Order order = mOrders.get(position);
        holder.mNameTextView.setText(order.getName());
        // Active orders take the SDK's primary colour so they stand out; all others are plain
        // black.
        holder.mNameTextView.setTextColor(order.isActive() ? ConcessionsSDK.getInstance().getPrimaryColor() : Color.BLACK);
        holder.mStatusTextView.setText(order.getStatusMessage());
        // Formatted with the device locale, so a total of 4.5 shows as 4.50, or 4,50 where the
        // locale uses a decimal comma; no currency symbol is added here.
        holder.mDetailTextView.setText(String.format(Locale.getDefault(), "%.02f", order.getTotal()));
        // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        holder.mCancelButton.setVisibility(order.isCancelable() ? View.VISIBLE : View.GONE);
        holder.mRetryButton.setVisibility(order.isRetryable() ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind, because a recycled holder would otherwise still
        // report the order it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it must be set before rows are tapped.
                mOnItemClickListener.onItemClick(order);
            }
        });
        holder.mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCancelOrRetryClickListener.onCancelClick(order);
            }
        });
        holder.mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCancelOrRetryClickListener.onRetryClick(order);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    /**
     * Looks up the row's child views once, when the row is created, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mNameTextView;
        final TextView mStatusTextView;
        final TextView mDetailTextView;
        final View mCancelButton;
        final View mRetryButton;

        ViewHolder(View itemView) {
            super(itemView);
            mNameTextView = itemView.findViewById(R.id.order_row_name);
            mStatusTextView = itemView.findViewById(R.id.order_row_status);
            mDetailTextView = itemView.findViewById(R.id.order_row_detail);
            mCancelButton = itemView.findViewById(R.id.order_row_cancel);
            mRetryButton = itemView.findViewById(R.id.order_row_retry);
        }
    }
}
