// Stand-in for com.bignerdranch.android:expandablerecyclerview 3.0.0-RC1 (AndroidX): a child row's holder.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
