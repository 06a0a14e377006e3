package com.belravel.nba.mobile.home.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.CustomViewTypeInjector;
import com.belravel.common.android.ui.recycler.ViewHolderCreator;

/** Chooses the view type of an item and builds its holder; custom types and creators can be registered. */
public interface ViewHolderFactory<T> {
    Bindable<T> createViewHolder(ViewGroup parent, int viewType, RecyclerView recyclerView);

    int getItemViewType(T item);

    void registerCustomViewType(CustomViewTypeInjector<T> customViewType);

    void putCustomViewHolderCreator(int viewType, ViewHolderCreator<T> creator);
}
