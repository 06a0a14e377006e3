package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.belravel.nba.mobile.media.MediaActivity;

/**
 * Looks an item id up in the read store that {@link MediaActivity#markItemAsRead} writes, then
 * shows the read overlay if it was read and hides it otherwise.
 */
public class IsItemReadTask extends AsyncTask<String, Void, Boolean> {

    private final View readOverlay;
    private final Context context;

    public IsItemReadTask(View readOverlay, Context context) {
        this.readOverlay = readOverlay;
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... ids) {
        return MediaActivity.isItemRead(context, ids[0]);
    }

    @Override
    protected void onPostExecute(Boolean read) {
        if (readOverlay != null) readOverlay.setVisibility(read ? View.VISIBLE : View.GONE);
    }
}
