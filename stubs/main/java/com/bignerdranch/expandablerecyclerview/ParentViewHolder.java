// Stand-in for com.bignerdranch.android:expandablerecyclerview 3.0.0-RC1 (AndroidX): a parent row's holder.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {
    public ParentViewHolder(View itemView) {
        super(itemView);
    }
}
