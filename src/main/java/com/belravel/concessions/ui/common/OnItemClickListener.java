/*
 * Single-item callback that the adapters use for row actions such as delete, rename and add.
 */
package com.belravel.concessions.ui.common;

public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
