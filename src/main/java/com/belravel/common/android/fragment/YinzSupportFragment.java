package com.belravel.common.android.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;

/**
 * Base fragment. While resumed it records a page view when it has an analytics major string of
 * its own; one that repeats its host screen's major leaves that page view to the host.
 */
public class YinzSupportFragment extends Fragment {

    private String pageViewKey;

    @Override
    public void onResume() {
        super.onResume();
        String major = getAnalyticsMajorString();
        boolean hostRecordsIt = getActivity() instanceof YinzActivity && major != null
                && major.equals(((YinzActivity) getActivity()).getAnalyticsMajorString());
        if (major != null && !hostRecordsIt) pageViewKey = AnalyticsManager.startPageView(major, getAnalyticsMinorString(), major, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.endPageView(pageViewKey);
        pageViewKey = null;
    }

    /** Analytics resource major of this fragment; null when it has none. */
    public String getAnalyticsMajorString() {
        return null;
    }

    public String getAnalyticsMinorString() {
        return null;
    }
}
