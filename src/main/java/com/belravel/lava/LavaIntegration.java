package com.belravel.lava;

import android.app.Activity;
import android.app.Application;

import com.melrarex.lavasdk.LavaApi;
import com.melrarex.lavasdk.LavaLogLevel;
import com.melrarex.lavasdk.Track;
import com.melrarex.lavasdk.internal.Sdk;
import com.melrarex.lavasdk.internal.SdkNoop;

/**
 * The app's hold on the Lava SDK: the started SDK, or the no-op one when it could not start.
 */
public class LavaIntegration {

    private static LavaIntegration instance;

    private final LavaApi lava;
    private final Class<? extends Activity> hostActivity;

    private LavaIntegration(LavaApi lava, Class<? extends Activity> hostActivity) {
        this.lava = lava;
        this.hostActivity = hostActivity;
    }

    public static void initLava(Application application, String appKey, String clientId, String smallIcon,
                                Class<? extends Activity> hostActivity) {
        Sdk sdk = Sdk.Companion.init(application, appKey, clientId, smallIcon, LavaLogLevel.ERROR, LavaLogLevel.ERROR);
        instance = new LavaIntegration(sdk != null ? sdk : SdkNoop.INSTANCE, hostActivity);
    }

    public static LavaIntegration getInstance() {
        return instance;
    }

    public LavaApi getLava() {
        return lava;
    }

    /** The activity that Lava pushes open. */
    public Class<? extends Activity> getHostActivity() {
        return hostActivity;
    }

    public void setPushToken(String token) {
        lava.setNotificationToken(token);
    }

    /** Records a view of the screen, named by its class. */
    public static void trackScreenView(Activity activity) {
        if (instance == null) return;
        instance.lava.track(new Track("screen_view", "screen", null, activity.getClass().getSimpleName(), null,
                "screen", null));
    }
}
