package com.belravel.nba.mobile.application;

import android.app.Application;
import android.content.Intent;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ExtendedThirdPartyAnalytics;
import com.belravel.nba.mobile.analytics.nielsen.NielsenAnalyticsManager;
import com.belravel.nba.mobile.media.audio.PodcastService;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.VideoService;
import com.belravel.nba.mobileapp.R;
import com.belravel.nba.mobile.partners.util.OfferRemovalUtilHelper;
import com.callerix.dm.rn.android.modules.external.ExternalDisplayBlockerActivityLifecycleListener;

import java.util.HashMap;

import io.rover.core.Rover;

/**
 * Base application of the app: sets up the configuration and registers the application as a
 * third-party analytics provider when it is one. Subclasses provide the message center screen.
 */
public abstract class NBAMobileApplication extends Application {

    /** Inline-video page views still open: media id to page-view key. */
    public static HashMap<String, String> inlineVideosViewed = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Config.init(this);
        NielsenAnalyticsManager.init(this);
        VideoService.APP_ICON_ID = PodcastService.APP_ICON_ID = R.drawable.app_icon;
        VideoService.STOP_ICON_ID = PodcastService.STOP_ICON_ID = R.drawable.icon_close;
        OfferRemovalUtilHelper.init(this);
        registerActivityLifecycleCallbacks(new ExternalDisplayBlockerActivityLifecycleListener(this));
        if (this instanceof ExtendedThirdPartyAnalytics) {
            AnalyticsManager.registerThirdPartyAnalytics((ExtendedThirdPartyAnalytics) this);
        }
    }

    /** Runs only where the process outlives this application (as in tests, never on a device). */
    @Override
    public void onTerminate() {
        if (this instanceof ExtendedThirdPartyAnalytics) {
            AnalyticsManager.unregisterThirdPartyAnalytics((ExtendedThirdPartyAnalytics) this);
        }
        super.onTerminate();
    }

    protected void initRover() {
        Rover.initialize(this);
    }

    protected abstract Intent getMessageCenterIntent();
}
