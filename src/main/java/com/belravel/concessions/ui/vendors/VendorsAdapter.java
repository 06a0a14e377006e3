/*
 * Binds vendors to rows that show an image loaded through Glide, the name and the location. Taps
 * on the row and on the image go to two separate optional listeners. setVendorList replaces the
 * list whole and redraws everything. animateItems instead changes it step by step with remove,
 * insert and move notifications, so RecyclerView can animate the change, for example while a
 * search narrows results. Both work on the adapter's own list, which onBindViewHolder and
 * getItemCount read.
 */
package com.belravel.concessions.ui.vendors;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.R;
import com.belravel.concessions.ads.AdsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.data.model.Vendor;
import com.belravel.concessions.ui.common.OnItemClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Vendor rows (image, name, location); a search result is animated into the shown list.
 */
public class VendorsAdapter extends RecyclerView.Adapter<VendorsAdapter.ViewHolder> {

    public interface OnVendorImageClickListener {
        void onVendorImageClick(Vendor vendor);
    }

    private final List<Vendor> mVendors = new ArrayList<>();
    private OnItemClickListener<Vendor> mOnItemClickListener;
    private OnVendorImageClickListener mOnVendorImageClickListener;
    private List<AdsManager.InlineAd> mInlineAds = new ArrayList<>();

    public void setOnItemClickListener(OnItemClickListener<Vendor> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnVendorImageClickListener(OnVendorImageClickListener listener) {
        mOnVendorImageClickListener = listener;
    }

    public void setVendorList(List<Vendor> vendors) {
        mVendors.clear();
        if (vendors != null) {
            mVendors.addAll(vendors);
        }
        notifyDataSetChanged();
    }

    public void setInlineAds(List<AdsManager.InlineAd> inlineAds, AdsManager.AdPage adPage, Page page) {
        mInlineAds = inlineAds;
    }

    public void resetVisibleInlineAds() {
        mInlineAds = new ArrayList<>();
    }

    /**
     * Removes, inserts and moves rows so that the list becomes the given one.
     */
    public void animateItems(List<Vendor> vendors) {
        // Walks backwards so that removing index i does not shift the positions still to be
        // checked; membership uses Vendor.equals through contains. Example: shown [A, B, C],
        // target [C, A, D]: B is removed at 1, leaving [A, C].
        for (int i = mVendors.size() - 1; i >= 0; i--) {
            if (!vendors.contains(mVendors.get(i))) {
                mVendors.remove(i);
                notifyItemRemoved(i);
            }
        }
        // Each target position is then filled in order. Continuing the example, C moves from 1 to
        // 0, giving [C, A]; A is already at 1; D is inserted at 2, giving [C, A, D]. The target
        // list must not be null.
        for (int i = 0; i < vendors.size(); i++) {
            int from = mVendors.indexOf(vendors.get(i));
            if (from < 0) {
                mVendors.add(i, vendors.get(i));
                notifyItemInserted(i);
            } else if (from != i) {
                // Removing at from and adding at i shifts the items between them by one, which is
                // the same reordering notifyItemMoved reports to the RecyclerView.
                mVendors.add(i, mVendors.remove(from));
                notifyItemMoved(from, i);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.concessions_item_vendor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Vendor vendor = mVendors.get(position);
        holder.mNameTextView.setText(vendor.getName());
        holder.mLocationTextView.setText(vendor.getLocation());
        // Glide is tied to the image view, so a load still running for a recycled row is replaced
        // by this vendor's image.
        Glide.with(holder.mImageView).load(vendor.getImageURL()).into(holder.mImageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(vendor);
                }
            }
        });
        // The image has its own click listener, so a tap on the image goes to the image listener
        // instead of the row listener.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnVendorImageClickListener != null) {
                    mOnVendorImageClickListener.onVendorImageClick(vendor);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVendors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageView;
        final TextView mNameTextView;
        final TextView mLocationTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.vendor_image);
            mNameTextView = itemView.findViewById(R.id.vendor_name);
            mLocationTextView = itemView.findViewById(R.id.vendor_location);
        }
    }
}
