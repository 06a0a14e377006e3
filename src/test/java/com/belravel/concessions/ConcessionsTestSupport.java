package com.belravel.concessions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.stubs.ConcessionsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the concessions screen tests: the server stand-in, the SDK initialised against it,
 * requests run in line (io on trampoline), their answers come through the main looper ({@link #idle})
 * and timers run on {@link #clock}.
 */
public abstract class ConcessionsTestSupport {
    protected ConcessionsServer server;
    protected final TestScheduler clock = new TestScheduler();

    @Before
    public void startConcessions() {
        server = ConcessionsServer.start();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        ConcessionsSDK.initialize(RuntimeEnvironment.getApplication(), "api-key", "venue-1");
        ConcessionsSDK.getInstance().setBelraVelToken(null);
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        try {
            T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen's options menu, as the action bar creates it. */
    protected static android.view.Menu optionsMenu(Activity activity) {
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Adds a menu item to the cart the way the menu screen does. */
    protected static void addToCart(String vendorUUID, String menuItemUUID) {
        ConcessionsCoreManager.getInstance().getDataManager().addItem(vendorUUID, menuItemUUID, new java.util.ArrayList<>()).blockingGet();
    }

    /** Submits the cart as an order the way checkout does (no payment, tip or delivery type); returns its uuid. */
    protected static String placeOrder() {
        String uuid = ConcessionsCoreManager.getInstance().getDataManager().getCart().blockingGet().getOrders().get(0).getUUID();
        ConcessionsCoreManager.getInstance().getDataManager().submitOrder(uuid, null, null, null).blockingGet();
        return uuid;
    }

    /** The first view showing (or hinting) the text, depth first; null when none. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list (a direct child of the RecyclerView) that shows the text. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void confirm() {
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
