/*
 * Checks the Nielsen wiring against an AppSdk stub whose RECEIVED list records, as strings, each
 * call the manager makes. Init must pass the app name. Player reports must arrive as metadata, an
 * end and a live playhead. The opt-out screen must load the opt-out URL and switch measurement off
 * or on from the SDK's own link scheme.
 */
package com.belravel.nba.mobile.analytics.nielsen;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.nba.mobileapp.R;
import com.nielsen.app.sdk.AppSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NielsenAnalyticsManagerTest {
    @Test
    public void theSdkGetsTheAppNameAndThePlayersReportsReachIt() throws Exception {
        NielsenAnalyticsManager.init(RuntimeEnvironment.getApplication());
        assertTrue(AppSdk.RECEIVED.get(0), AppSdk.RECEIVED.get(0).contains("\"appname\":\"Buccaneers\""));

        NielsenAnalyticsManager.reportVideoMetaData("Kicker highlights", 95);
        NielsenAnalyticsManager.reportVideoEnd();
        NielsenAnalyticsManager.reportLiveVideoPlayheadUpdate();
        // Reports reach the SDK off the test thread. This polls up to 100 times at 20 ms (about 2
        // s) until at least four entries exist and one is a playhead.
        for (int i = 0; i < 100 && (AppSdk.RECEIVED.size() < 4 || AppSdk.RECEIVED.stream().noneMatch(e -> e.startsWith("setPlayheadPosition "))); i++) Thread.sleep(20);
        assertTrue(AppSdk.RECEIVED.toString(), AppSdk.RECEIVED.toString().contains("\"title\":\"Kicker highlights\""));
        assertTrue(AppSdk.RECEIVED.contains("end"));
        // a live playhead is the time now in seconds
        String playhead = AppSdk.RECEIVED.stream().filter(e -> e.startsWith("setPlayheadPosition ")).findFirst().orElse("none");
        // substring(20) skips "setPlayheadPosition " (19 letters and a space). The remaining
        // epoch-seconds value must lie within 60 s of now.
        assertTrue(playhead, Math.abs(Long.parseLong(playhead.substring(20)) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void optOutPageAnswerTurnsMeasurementOffAndOtherPagesLoadInPlace() {
        NielsenAnalyticsManager.init(RuntimeEnvironment.getApplication());
        NielsenOptOutActivity activity = Robolectric.buildActivity(NielsenOptOutActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.nielsen_webview);
        assertEquals(NielsenAnalyticsManager.getOptOutUrl(), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(activity.getString(R.string.nielsen_opt_out_url)));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // An ordinary link returns false, so the WebView loads it in place.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://www.example.com/privacy"));
        assertTrue(client.shouldOverrideUrlLoading(page, "nielsenappsdk://1"));
        assertFalse(NielsenAnalyticsManager.NIELSEN_ENABLED);
        client.shouldOverrideUrlLoading(page, "nielsenappsdk://0");
        assertTrue(NielsenAnalyticsManager.NIELSEN_ENABLED);
    }
}
