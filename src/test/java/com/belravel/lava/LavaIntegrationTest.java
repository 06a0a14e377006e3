/*
 * Runs the app's Lava integration under Robolectric against the LavaServer stub, and each test
 * starts from a fresh startLava() call in setUp. A test drives the SDK through LavaApi or through
 * the app's LavaIntegration, LavaResolver and LavaPushInterceptor. It then checks what the stub
 * recorded in its static collections (devices, events, inbox, profiles, userEmails), or which
 * activity Robolectric saw started. Server calls complete off the test thread, so the tests block
 * with await, either on a condition or on an AtomicReference that a callback fills.
 */
package com.belravel.lava;

import static com.melrarex.lavasdk.LavaTestSupport.await;
import static com.melrarex.lavasdk.LavaTestSupport.login;
import static com.melrarex.lavasdk.LavaTestSupport.startLava;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrarex.lavasdk.DebugData;
import com.melrarex.lavasdk.InboxMessage;
import com.melrarex.lavasdk.LavaApi;
import com.melrarex.lavasdk.LavaServer;
import com.melrarex.lavasdk.LavaUser;
import com.melrarex.lavasdk.Track;
import com.melrarex.lavasdk.UserProfile;
import com.melrarex.lavasdk.internal.AuthManager;
import com.melrarex.lavasdk.internal.inapppass.InAppPassActivity;
import com.melrarex.lavasdk.internal.inbox.InboxActivity;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.pushinterceptors.LavaPushInterceptor;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The jobs of the Lava SDK as the app reaches them through LavaIntegration. */
@RunWith(RobolectricTestRunner.class)
public class LavaIntegrationTest {
    /**
     * Client returned by startLava; setUp replaces it before every test.
     */
    private LavaApi lava;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The first test reads a registered device right after this call without waiting, so the
        // start-up here is expected to have sent the device info already.
        lava = startLava();
        app = RuntimeEnvironment.getApplication();
    }

    private JsonObject device() {
        // Returns whichever device the map's iterator yields first. next() throws
        // NoSuchElementException when no device has been registered, so callers rely on at least
        // one registration.
        return LavaServer.devices.values().iterator().next();
    }

    @Test
    public void initSendsDeviceInfoAndThePushTokenReachesTheServer() throws Exception {
        assertEquals("android", device().get("platform").getAsString());
        LavaIntegration.getInstance().setPushToken("push-1");
        // The token is sent asynchronously, so this polls until the stored device carries it. The
        // has() check comes first because get() returns null for a missing key.
        await(() -> device().has("push_token") && device().get("push_token").getAsString().equals("push-1"));
    }

    @Test
    public void setEmailIdentifiesTheUser() throws Exception {
        // login reports its outcome as one string, which is compared whole.
        assertEquals("true OK", login(lava, "fan@example.com"));
        LavaUser user = lava.getUser();
        assertEquals("fan@example.com", user.getEmail());
        assertFalse(user.isAnonymous());
        // The server's map from user id to email shows the address reached the server, not only
        // the local LavaUser.
        assertEquals("fan@example.com", LavaServer.userEmails.get(user.getUserId()));
    }

    @Test
    public void profileIsUpdatedAndReadBack() throws Exception {
        login(lava, "fan@example.com");
        // Stays null until the callback runs; await waits for a value and returns it.
        AtomicReference<Boolean> updated = new AtomicReference<>();
        lava.updateProfile(new UserProfile("Tom", "Bay", "fan@example.com"), (ok, msg, p) -> updated.set(ok));
        assertTrue(await(updated));
        AtomicReference<UserProfile> read = new AtomicReference<>();
        lava.getProfile((ok, msg, p) -> read.set(p));
        assertEquals("Tom", await(read).getFirstName());
    }

    private static JsonObject event(String action) {
        // Linear scan that returns the first recorded event with this action, or null if there is
        // none. Events without an action key are skipped.
        for (JsonObject e : LavaServer.events) if (e.has("action") && action.equals(e.get("action").getAsString())) return e;
        return null;
    }

    @Test
    public void resumedScreensAreTracked() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LavaIntegration.trackScreenView(screen);
        // The caller passes device_id "forged" in the metadata. The assertions below expect the
        // stored tap to carry the app install id instead, so the SDK must overwrite a caller's
        // device_id.
        lava.track(new Track("tap", "ui", Collections.singletonMap("device_id", "forged"), null, null, "event", null));
        // the sends run concurrently: find each event by what it carries
        await(() -> event("screen_view") != null && event("tap") != null);
        JsonObject view = event("screen_view");
        JsonObject tap = event("tap");
        // The screen view's path is the simple class name of the tracked activity.
        assertEquals("Activity", view.get("path").getAsString());
        String installId = AuthManager.INSTANCE.getAppInstallID();
        assertEquals(installId, view.getAsJsonObject("metadata").get("device_id").getAsString());
        assertEquals(installId, tap.getAsJsonObject("metadata").get("device_id").getAsString());
    }

    @Test
    public void inboxListsMarksAndDeletesMessages() throws Exception {
        String user = lava.getUser().getUserId();
        // Four messages: m1 expires in ten minutes, m2 expired a minute ago, m3 has no expiry and
        // the last has no id.
        Instant later = Instant.now().plusSeconds(600);
        LavaServer.addMessage(user, "m1", "Kick-off", later);
        LavaServer.addMessage(user, "m2", "Old news", Instant.now().minusSeconds(60));
        LavaServer.addMessage(user, "m3", "No expiry", null);
        LavaServer.addMessage(user, null, "No id", later);
        AtomicReference<List<InboxMessage>> listed = new AtomicReference<>();
        lava.getInboxMessages((ok, messages) -> listed.set(messages));
        // Only m1 is listed, so the listing drops expired, expiry-less and id-less messages.
        assertEquals(1, await(listed).size());
        assertEquals("Kick-off", listed.get().get(0).getTitle());

        AtomicReference<Boolean> marked = new AtomicReference<>();
        lava.markInboxMessages(Collections.singletonList("m1"), true, (ok, msg) -> marked.set(ok));
        assertTrue(await(marked));
        // Index 0 is m1 because it was added first.
        assertTrue(LavaServer.inbox.get(user).get(0).get("read").getAsBoolean());

        AtomicReference<InboxMessage> tapped = new AtomicReference<>();
        lava.showInboxMessages(app, tapped::set);
        // showInboxMessages starts InboxActivity by intent. Robolectric only records the start, so
        // the activity is built separately on the next line.
        assertEquals(InboxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The list is the first child of the content view. Its adapter is set once the messages
        // load, hence the wait.
        ListView rows = (ListView) ((ViewGroup) Robolectric.buildActivity(InboxActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        await(() -> rows.getAdapter() != null);
        // Adapter items are the message titles.
        assertEquals("Kick-off", rows.getAdapter().getItem(0));
        // A click at position 0, passed with a null view, hands m1 to the callback given to
        // showInboxMessages.
        rows.performItemClick(null, 0, 0);
        assertEquals("m1", tapped.get().getMessageId());
        lava.showInboxMessage(app, Activity.class, tapped.get());
        // showInboxMessage starts the given activity class with the message title as the "title"
        // extra.
        assertEquals("Kick-off", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        lava.deleteInboxMessages(Collections.singletonList("m1"), (ok, msg) -> deleted.set(ok));
        assertTrue(await(deleted));
        // Deleting m1 leaves three on the server, which shows the listing's filter never removed
        // the other messages there.
        assertEquals(3, LavaServer.inbox.get(user).size());
    }

    @Test
    public void lavaLinksGoThroughTheActionResolver() {
        // Registers on the shared YCUrlResolver singleton, so the resolver stays registered for
        // later resolveUrl calls.
        YCUrlResolver.get().addActionResolver(new LavaResolver());
        assertTrue(YCUrlResolver.get().resolveUrl("lava://pass/p7", app));
        Intent pass = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppPassActivity.class.getName(), pass.getComponent().getClassName());
        // The pass link is handed over whole under DATA_KEY.
        assertEquals("lava://pass/p7", pass.getStringExtra("DATA_KEY"));
        assertTrue(YCUrlResolver.get().resolveUrl("lava://inbox", app));
        assertEquals(InboxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A lava: link this resolver does not recognise returns false, so other resolvers can try
        // it.
        assertFalse(new LavaResolver().resolveAction("lava://elsewhere", app));
    }

    @Test
    public void debugDataOfARegularUserCarriesTheProfile() throws Exception {
        login(lava, "fan@example.com");
        // The profile is written straight into the stub so the debug fetch has something to read
        // back.
        LavaServer.profiles.put(lava.getUser().getUserId(), new JsonObject());
        LavaServer.profiles.get(lava.getUser().getUserId()).addProperty("first_name", "Tom");
        AtomicReference<DebugData> data = new AtomicReference<>();
        lava.fetchDebugData(data::set);
        assertEquals("regular", await(data).getAccountType());
        assertEquals("Tom", data.get().getProfile().getFirstName());
        assertEquals("http://127.0.0.1:18082/", data.get().getEndpoint());
    }

    @Test
    public void lavaPushesAreShownAsNotificationsThatOpenTheHost() {
        BetterC2DMManager.registerPushInterceptor(new LavaPushInterceptor(app));
        Map<String, String> push = new HashMap<>();
        push.put("title", "Gameday");
        // Without lava_id the interceptor returns false and posts nothing. With lava_id it claims
        // the push and posts a notification.
        assertFalse(BetterC2DMManager.onPushReceived(push));
        push.put("lava_id", "n1");
        assertTrue(BetterC2DMManager.onPushReceived(push));
        // Index 0 is the only notification this test posts.
        android.app.Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Gameday", shown.extras.getString("android.title"));
        assertEquals(Activity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
