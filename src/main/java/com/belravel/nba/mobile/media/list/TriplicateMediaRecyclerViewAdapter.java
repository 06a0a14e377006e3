/*
 * Media list adapter whose row types come straight from the view factory for the item at each
 * position, with no header rows.
 */
package com.belravel.nba.mobile.media.list;

import android.content.Context;

import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;

public class TriplicateMediaRecyclerViewAdapter extends MediaRecyclerViewAdapter {

    public TriplicateMediaRecyclerViewAdapter(Context context) {
        super(context, false);
    }

    @Override
    public int getItemViewType(int position) {
        // The position indexes mItems directly, so rows and items match one to one.
        return mMediaItemViewFactory.getItemViewType(mItems.get(position));
    }
}
