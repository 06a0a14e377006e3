/*
 * Test helpers for the SDK. startLava starts and resets LavaServer and clears the SDK's stored
 * singleton and token state. It then initializes the SDK through LavaIntegration and waits until
 * the server's record for this install names the authenticated user. The await helpers poll a
 * condition or a callback result while idling the main looper, and login turns setEmail's callback
 * into a string.
 */
package com.melrarex.lavasdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belravel.lava.LavaIntegration;
import com.google.gson.JsonObject;
import com.melrarex.lavasdk.internal.AuthManager;
import com.melrarex.lavasdk.internal.AuthedUser;
import com.melrarex.lavasdk.internal.SPManager;
import com.melrarex.lavasdk.internal.SingletonCompanion;
import com.melrarex.lavasdk.internal.core.LavaToken;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Starts the Lava stand-in server and a fresh SDK the way the app does, and waits for answers. */
public final class LavaTestSupport {

    public static LavaApi startLava() throws Exception {
        LavaServer.start();
        LavaServer.reset();
        // Resets the created field on SPManager's companion through reflection, so state from an
        // earlier test's SPManager is not reused.
        Field created = SingletonCompanion.class.getDeclaredField("created");
        created.setAccessible(true);
        created.set(SPManager.Companion, null);
        // Clears both session tokens so no token from an earlier test is carried over.
        LavaToken.INSTANCE.setUserToken(null);
        LavaToken.INSTANCE.setSecureUserToken(null);
        // The icon argument is a drawable resource id passed as a string, and Activity.class is
        // the activity class the SDK is given.
        LavaIntegration.initLava(RuntimeEnvironment.getApplication(), "app-key", "client-id",
                String.valueOf(android.R.drawable.ic_dialog_info), Activity.class);
        // Waits until a user exists and the server's device record carries that user's id, so each
        // test starts with registration finished.
        await(() -> {
            AuthedUser user = AuthManager.INSTANCE.getUser();
            JsonObject device = LavaServer.devices.get(AuthManager.INSTANCE.getAppInstallID());
            return user != null && device != null && device.has("user_id") && user.getUserId().equals(device.get("user_id").getAsString());
        });
        return LavaIntegration.getInstance().getLava();
    }

    /**
     * Polls for up to 10 s of real time, idling the main looper and sleeping 20 ms between checks.
     * The condition is tested before the deadline, so a condition that is true at the deadline
     * still returns normally.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for a non-null value, so a callback that sets null is never seen as an answer.
     */
    public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        await(() -> answer.get() != null);
        return answer.get();
    }

    public static String login(LavaApi lava, String email) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // The answer is "<success> <message>", for example "false The Internet connection appears
        // to be offline." in the offline test.
        lava.setEmail(email, (success, message) -> result.set(success + " " + message));
        return await(result);
    }
}
