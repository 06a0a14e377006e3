/*
 * Shows categories as text chips tinted with the SDK's primary colour and reports the tapped
 * category to an optional listener. setCategoryList replaces the whole list and redraws it.
 */
package com.belravel.concessions.ui.vendors;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.core.data.model.Category;
import com.belravel.concessions.ui.common.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Category chips shown while searching.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {
    private final List<Category> mCategories = new ArrayList<>();
    private OnItemClickListener<Category> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<Category> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * A null list is treated as empty, which clears all chips.
     */
    public void setCategoryList(List<Category> categories) {
        mCategories.clear();
        if (categories != null) {
            mCategories.addAll(categories);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated layout's root must itself be a TextView, since both the holder and the
        // binding cast it directly.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.concessions_item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Category category = mCategories.get(position);
        TextView chip = (TextView) holder.itemView;
        chip.setText(category.getName());
        chip.setTextColor(ConcessionsSDK.getInstance().getPrimaryColor());
        // The listener is looked up at click time, so one set after binding still receives taps;
        // with none set, taps do nothing.
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Holds no view fields, because the chip is the item view itself.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
