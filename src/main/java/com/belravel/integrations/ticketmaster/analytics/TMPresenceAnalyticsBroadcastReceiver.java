package com.belravel.integrations.ticketmaster.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.analytics.AnalyticsManager;

/**
 * Turns the ticketing SDK's analytics broadcasts (…eventanalytic.action.&lt;EVENT&gt;) into app
 * analytics events of the TM_PRESENCE screen, named by the event.
 */
public class TMPresenceAnalyticsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            AnalyticsManager.registerEvent("TM_PRESENCE", "", action.substring(action.lastIndexOf('.') + 1));
        }
    }
}
