package com.belravel.nba.mobile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.stubs.CardsRoutes;
import com.belravel.stubs.ConcessionsServer;
import com.belravel.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. Robolectric creates the application from the manifest; this class
 * starts the server stand-ins, creates the manifest's content providers, launches the launcher activity (or the activity named by -Dactivity, or the screen
 * that YCUrlResolver resolves -Durl=yc://... to from the launcher), idles the main looper, prints the visible texts
 * of the screen and writes target/app-run.png.
 * Run: mvn -q test -Dtest=AppRun [-Dactivity=fully.qualified.ActivityClass [-Dextra.name=value] | -Durl=yc://FEATURE/id?param=value]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    static final String LAUNCHER = "com.belravel.nba.mobile.home.NBAHomeActivity";

    /** Runs before Robolectric creates the application, whose start-up already calls the servers. */
    @BeforeClass
    public static void startServers() throws Exception {
        ContentServer.start();
        CardsRoutes.register();
        ConcessionsServer.start();
        com.melrarex.lavasdk.LavaServer.start();
    }

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // the manifest's content providers, which Android creates as the process starts
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent intent = launchIntent();
        if (intent == null) return;
        Activity activity = launch(intent);
        String url = System.getProperty("url");
        if (url != null) {
            // the launcher registers the app's resolvers; the link is resolved from it, as the app does
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
            YCUrlResolver.get().resolveUrl(url, activity);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) {
                System.out.println("not resolved to a screen: " + url);
                return;
            }
            activity = launch(intent);
        }
        System.out.println("launched: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-run.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            // the clock goes on too, as delayed work (Picasso's batched image deliveries) waits for it
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return activity;
    }

    private Intent launchIntent() {
        String name = System.getProperty("activity", LAUNCHER);
        try {
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("not launched: " + name + " is not in the build");
            return null;
        }
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        // -Dextra.<name>=<value>: a string extra for the screen, e.g. '-Dextra.game stats activity game id=g1'
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) intent.putExtra(key.substring(6), System.getProperty(key));
        }
        return intent;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
