/*
 * SDK tests against LavaServer. All tests but the last start a fresh SDK with startLava and then
 * check what the server records: device fields, events and profiles. They cover member-token login
 * and expiry listeners, session user tokens and their replacement, the offline check, restrictions
 * for anonymous users, log levels, Wrapper error modes and the header interceptors. The last test
 * calls SdkNoop directly, with no server.
 */
package com.melrarex.lavasdk.internal;

import static com.melrarex.lavasdk.LavaTestSupport.await;
import static com.melrarex.lavasdk.LavaTestSupport.login;
import static com.melrarex.lavasdk.LavaTestSupport.startLava;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.melrarex.lavasdk.LavaApi;
import com.melrarex.lavasdk.LavaServer;
import com.melrarex.lavasdk.SecureMemberTokenExpiryListener;
import com.melrarex.lavasdk.Track;
import com.melrarex.lavasdk.UserProfile;
import com.melrarex.lavasdk.internal.core.ErrorMode;
import com.melrarex.lavasdk.internal.core.ExecutionMode;
import com.melrarex.lavasdk.internal.core.LavaToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Instant;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The rules under the SDK's jobs: session tokens, the anonymous block, server logging, errors, no-op. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * Returns the server's record for this install id, or null while the install is not
     * registered.
     */
    private static JsonObject device() {
        return LavaServer.devices.get(AuthManager.INSTANCE.getAppInstallID());
    }

    /**
     * Matches log events by level and by a message containing the text. An empty text matches
     * every message at that level.
     */
    private static boolean logged(String level, String text) {
        return LavaServer.events.stream().anyMatch(e -> "log".equals(e.get("tracker_type").getAsString())
                && level.equals(e.getAsJsonObject("user_params").get("logLevel").getAsString())
                && e.getAsJsonObject("user_params").get("message").getAsString().contains(text));
    }

    @Test
    public void secureMemberTokenLogsInAndOutAndExpiryIsToldToSubscribers() throws Exception {
        LavaApi lava = startLava();
        // The server accepts this member token for the next 600 s.
        LavaServer.memberTokens.put("member-1", Instant.now().plusSeconds(600));
        lava.setSecureMemberToken("member-1");
        await(() -> device().has("member"));
        // An empty token logs the member out, and the device record loses its "member" field.
        lava.setSecureMemberToken("");
        await(() -> !device().has("member"));

        // This token expired one second ago on the server.
        LavaServer.memberTokens.put("stale", Instant.now().minusSeconds(1));
        AtomicInteger told = new AtomicInteger();
        AtomicInteger toldAfterLeaving = new AtomicInteger();
        // The listener is kept in a variable so that the same reference can be unsubscribed.
        SecureMemberTokenExpiryListener leaving = toldAfterLeaving::incrementAndGet;
        lava.subscribeSecureMemberTokenExpiry(told::incrementAndGet);
        lava.subscribeSecureMemberTokenExpiry(leaving);
        lava.unsubscribeSecureMemberTokenExpiry(leaving);
        lava.setSecureMemberToken("stale");
        await(() -> told.get() > 0);
        // The expired token is still stored after the expiry is reported.
        assertEquals("stale", LavaToken.INSTANCE.getSecureUserToken());
        assertEquals(0, toldAfterLeaving.get());
    }

    @Test
    public void loginPutsTheNewTokenInTheSessionAndExpiredTokensAreReplaced() throws Exception {
        LavaApi lava = startLava();
        login(lava, "fan@example.com");
        // The user's token is the session token, and acquireToken returns it while it has not
        // expired.
        String token = AuthManager.INSTANCE.getUser().getToken();
        assertEquals(token, LavaToken.INSTANCE.getUserToken());
        assertEquals(token, AuthManager.INSTANCE.acquireToken());

        // The server now issues tokens that expired five seconds before issue, so
        // getUnexpiredToken returns null.
        LavaServer.tokenSeconds = -5;
        login(lava, "fan@example.com");
        String expired = AuthManager.INSTANCE.getUser().getToken();
        assertNull(AuthManager.INSTANCE.getUser().getUnexpiredToken());
        // Restored before acquireToken, so the replacement token it obtains is valid and differs
        // from the expired one.
        LavaServer.tokenSeconds = 3600;
        assertNotEquals(expired, AuthManager.INSTANCE.acquireToken());
        assertEquals("fan@example.com", lava.getUser().getEmail());
    }

    @Test
    public void offlineLoginFailsWithoutARequest() throws Exception {
        LavaApi lava = startLava();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A disconnected active network makes login answer false with the offline message, and the
        // user stays anonymous.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("false The Internet connection appears to be offline.", login(lava, "fan@example.com"));
        assertTrue(lava.getUser().isAnonymous());
    }

    @Test
    public void anonymousUsersGetNoProfileAndOnlyErrorsAreLoggedToTheServer() throws Exception {
        LavaApi lava = startLava();
        AtomicReference<String> answer = new AtomicReference<>();
        lava.updateProfile(new UserProfile("A", "B", null), (ok, msg, p) -> answer.set(ok + " " + msg + " " + p));
        // For an anonymous user the callback gets ok=false, msg "anon user" and profile null, and
        // the server stores no profile.
        assertEquals("false anon user null", await(answer));
        assertTrue(LavaServer.profiles.isEmpty());
        await(() -> logged("ERROR", "Invoked for anonymous user"));
        // With an empty text this matches any INFO log, so it asserts that no INFO message reached
        // the server.
        assertFalse(logged("INFO", ""));
    }

    @Test
    public void aLogLevelCarriedByTheTokenSendsSuccessesToo() throws Exception {
        LavaApi lava = startLava();
        // A login with this level makes successful calls such as track log at INFO as well.
        LavaServer.tokenLogLevel = "INFO";
        login(lava, "fan@example.com");
        lava.track(new Track("tap", "ui", null, null, null, "event", null));
        await(() -> logged("INFO", "SUCCEEDED"));
    }

    @Test
    public void wrapperErrorModes() throws Exception {
        startLava();
        RuntimeException boom = new RuntimeException("boom");
        // Under CATCH_EXCEPTIONS, execWithCatch returns the thrown exception itself, and retVal
        // returns the given default.
        assertSame(boom, Wrapper.INSTANCE.execWithCatch(ctx -> { throw boom; }, ErrorMode.CATCH_EXCEPTIONS, null,
                ExecutionMode.SYNC, null));
        assertEquals("default", Wrapper.INSTANCE.retVal(ctx -> { throw boom; }, ErrorMode.CATCH_EXCEPTIONS, null,
                "default", ExecutionMode.SYNC));
        try {
            // Without an error mode, exec rethrows the same exception instance.
            Wrapper.INSTANCE.exec(ctx -> { throw boom; }, null, ExecutionMode.SYNC);
            fail();
        } catch (RuntimeException e) {
            assertSame(boom, e);
        }
        // The caught exceptions are still logged to the server at ERROR.
        await(() -> logged("ERROR", "boom"));
    }

    /**
     * Runs a request through the given interceptor and then a final interceptor that records it
     * and returns an empty 200. Nothing is sent to port 18082, and the request comes back as the
     * interceptor changed it.
     */
    private static Request sent(Interceptor interceptor) throws Exception {
        AtomicReference<Request> seen = new AtomicReference<>();
        new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(chain -> {
            seen.set(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, "")).build();
        }).build().newCall(new Request.Builder().url("http://127.0.0.1:18082/").build()).execute();
        return seen.get();
    }

    @Test
    public void headersCarryAppKeyDeviceAndTokens() throws Exception {
        startLava();
        String device = AuthManager.INSTANCE.getAppInstallID();
        Request api = sent(new Middleware.ApiHeaders());
        // The app key given at initLava is sent as a Bearer value.
        assertEquals("Bearer app-key", api.header("Lava-Authorization"));
        assertEquals(device, api.header("Lava-Device"));
        assertEquals(AuthManager.INSTANCE.getUser().getToken(), sent(new Middleware.TokenHeader()).header("Lava-User-Token"));
        // The member token is set directly on SPManager. The newer interceptor sends it as
        // Authorization, and the legacy one sends it in Lava-User-Token with no Authorization
        // header.
        SPManager.Companion.getInstance().setSecureMemberToken("member-1");
        assertEquals("Bearer member-1", sent(new Middleware.SecureMemberTokenHeaders()).header("Authorization"));
        Request legacy = sent(new Middleware.SecureMemberTokenLegacyHeaders());
        assertEquals("member-1", legacy.header("Lava-User-Token"));
        assertNull(legacy.header("Authorization"));
    }

    @Test
    public void theDisabledSdkAnswersNothing() {
        SdkNoop noop = SdkNoop.INSTANCE;
        // Each callback fails the test if it is ever invoked, so the disabled SDK must answer none
        // of them.
        noop.getInboxMessages((ok, messages) -> fail());
        noop.fetchDebugData(data -> fail());
        noop.getProfile((ok, msg, profile) -> fail());
        noop.setEmail("fan@example.com", (ok, msg) -> fail());
        assertNull(noop.getUser());
        assertFalse(noop.canHandleDeepLink("lava://inbox"));
        HashMap<String, String> push = new HashMap<>();
        push.put("lava_id", "n1");
        assertFalse(noop.canHandlePushNotification(push));
        assertFalse(noop.handleNotification(RuntimeEnvironment.getApplication(), (Class) Activity.class, push));
    }
}
