/*
 * Builds a plain-text ACTION_SEND intent from the ShareData set on this launcher, records a
 * "share" analytics action under the major and minor strings given at construction, then opens the
 * system chooser titled with the headline. setShareData must come before systemShare, which reads
 * shareData directly.
 */
package com.belravel.nba.mobile.social;

import android.content.Intent;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.ShareData;

/** Shares a media item's headline and social URL through the system share sheet, and records the share. */
public class ShareLauncher {

    private final YinzActivity activity;
    private final String major;
    private final String minor;
    private ShareData shareData;

    public ShareLauncher(YinzActivity activity, String major, String minor) {
        this.activity = activity;
        this.major = major;
        this.minor = minor;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public void systemShare() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareData.getHeadline())
                .putExtra(Intent.EXTRA_TEXT, shareData.getSocial().url);
        // The action is registered before the chooser opens, so it is counted even if the user
        // closes the sheet without sharing.
        AnalyticsManager.registerAction("share", shareData.getId(), major, minor);
        activity.startActivity(Intent.createChooser(send, shareData.getHeadline()));
    }
}
