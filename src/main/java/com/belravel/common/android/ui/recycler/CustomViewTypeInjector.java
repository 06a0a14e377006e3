package com.belravel.common.android.ui.recycler;

/**
 * Picks a custom view type for an item.
 */
public interface CustomViewTypeInjector<T> {
    /** The view type, or -1 when this injector does not handle the item. */
    int getViewType(T item);
}
