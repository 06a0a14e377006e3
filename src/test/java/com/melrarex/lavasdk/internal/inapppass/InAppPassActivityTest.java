/*
 * Robolectric tests of InAppPassActivity, which gets the pass link in the "DATA_KEY" extra and
 * shows a page in its WebView through loadDataWithBaseURL. open starts the activity through its
 * whole setup lifecycle. page waits for that load, because it may not have happened when setup
 * returns. The first test signs a member in on the LavaServer test server, then drives the page's
 * JavaScript bridge and checks back navigation, link opening, screen brightness and closing. The
 * second test opens the same link with no member token and expects the fallback page.
 */
package com.melrarex.lavasdk.internal.inapppass;

import static com.melrarex.lavasdk.LavaTestSupport.await;
import static com.melrarex.lavasdk.LavaTestSupport.startLava;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.melrarex.lavasdk.LavaApi;
import com.melrarex.lavasdk.LavaServer;
import com.melrarex.lavasdk.R;
import com.melrarex.lavasdk.internal.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class InAppPassActivityTest {

    private InAppPassActivity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppPassActivity.class).putExtra("DATA_KEY", link);
        return Robolectric.buildActivity(InAppPassActivity.class, intent).setup().get();
    }

    /**
     * Polls with await until the shadow WebView has recorded a loadDataWithBaseURL call, then
     * returns that last call, whose data the tests search for text.
     */
    private ShadowWebView.LoadDataWithBaseURL page(InAppPassActivity activity) throws Exception {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL();
    }

    @Test
    public void showsTheMembersPassAndAnswersItsScript() throws Exception {
        LavaApi lava = startLava();
        // Gives member-1 an expiry 600 seconds ahead, so the token is still in the future while
        // the pass is requested.
        LavaServer.memberTokens.put("member-1", Instant.now().plusSeconds(600));
        lava.setSecureMemberToken("member-1");
        // Waits until the server's record for this install ID has a member entry, so the token has
        // reached the server before the pass is opened.
        await(() -> LavaServer.devices.get(AuthManager.INSTANCE.getAppInstallID()).has("member"));
        InAppPassActivity activity = open("lava://pass/p7");
        assertTrue(page(activity).data.contains("Pass p7"));

        WebView web = activity.findViewById(R.id.webView);
        InAppPassJsHandler bridge = (InAppPassJsHandler) shadowOf(web).getJavascriptInterface("LavaJSInterface");
        // After the info button, back is expected to run the page's goBackButtonClicked() script
        // in the WebView rather than leave the screen.
        bridge.onInAppInfoButtonClick();
        activity.onBackPressed();
        assertEquals("javascript:goBackButtonClicked()", shadowOf(web).getLastLoadedUrl());
        bridge.onInAppPassLoadUrl("https://example.com/seat");
        // The bridge is expected to open the link by starting another activity, and that
        // activity's intent carries the URL as its data.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/seat", browser.getDataString());
        bridge.onShowMaxBrightness();
        // 255 is the top of the system SCREEN_BRIGHTNESS range, which runs from 0 to 255.
        assertEquals(255, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        bridge.onShowOriginalBrightness();
        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        bridge.onInAppPassCloseButtonClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAMemberTokenTheFallbackPageShows() throws Exception {
        startLava();
        // Only startLava() runs, so no member token is set and the activity shows its fallback
        // text.
        assertTrue(page(open("lava://pass/p7")).data.contains("couldn't retrieve your in-app pass"));
    }
}
