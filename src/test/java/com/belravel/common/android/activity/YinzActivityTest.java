/*
 * Checks that a YinzActivity sends page views to a registered analytics provider and runs
 * registered lifecycle extensions. It also checks that turning off shouldRecordPageView stops the
 * page views but not the extensions. The provider and the extension write into one log, so the
 * final string fixes the order of every call through create, touch, new intent, pause, resume and
 * teardown.
 */
package com.belravel.common.android.activity;

import android.app.Activity;
import android.content.Intent;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ExtendedThirdPartyAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class YinzActivityTest {

    /**
     * Supplies HOME as the major string; the provider's assembleExtras turns it into the /HOME
     * extra seen in the log.
     */
    public static class HomeScreen extends YinzActivity {
        @Override
        public String getAnalyticsMajorString() {
            return "HOME";
        }
    }

    @Test
    public void pageViewsReachProvidersAndExtensionsRun() {
        final List<String> log = new ArrayList<>();
        AnalyticsManager.registerThirdPartyAnalytics(new ExtendedThirdPartyAnalytics() {
            public void startPageView(String viewId, Map<String, String> extras) { log.add("start " + extras); }
            public void endPageView(String viewId, Map<String, String> extras) { log.add("end " + extras); }
            public Map<String, String> assembleExtras(Object extrasObject) { return Collections.singletonMap("view", "/" + extrasObject); }
            public String getIdentifier() { return "TEST"; }
        });
        YinzActivity.registerLifecycleExtension(new YinzActivity.ActivityLifecycleExtensionExt() {
            public void onActivityCreated(Activity a) { log.add("created"); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { log.add("resumed"); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivityDestroyed(Activity a) { log.add("destroyed"); }
            public void onNewIntent(Activity a, Intent i) { log.add("intent"); }
            public void onUserInteraction(Activity a) { log.add("touch"); }
        });

        // setup() creates, starts and resumes the activity; the log expects the page view to start
        // between the created and resumed callbacks.
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        controller.get().onUserInteraction();
        controller.newIntent(new Intent()).pause();
        controller.get().shouldRecordPageView = false;
        // With page views off, this resume and pause log only resumed: nothing is started or
        // ended.
        controller.resume().pause().stop().destroy();

        // The page view ends at the first pause, after the touch and the new intent logged in
        // between.
        assertEquals("[created, start {view=/HOME}, resumed, touch, intent, end {view=/HOME}, resumed, destroyed]", log.toString());
    }
}
