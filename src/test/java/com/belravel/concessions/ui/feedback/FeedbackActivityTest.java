/*
 * Drives the post-order feedback screen end to end against the local stub server: it places a real
 * order through the shared test support, opens the feedback screen for that order's uuid and works
 * the pager page by page. The two private helpers are used for all view and dialog lookups. page
 * reaches a pager page's view through its fragment, and shownBy ties a shown dialog back to the
 * screen that opened it. The happy path checks what the server stored. The failure tests check the
 * error dialog's text, both when the server is down and when it answers with an error.
 */
package com.belravel.concessions.ui.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.R;
import com.belravel.stubs.ConcessionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends ConcessionsTestSupport {

    /**
     * Finds the page by the tag that the support-library FragmentPagerAdapter gives its fragments
     * ("android:switcher:" + pager id + ":" + position), so position 0 is the first page.
     * requireView throws if that fragment has no view yet.
     */
    private static View page(FeedbackActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).requireView();
    }

    /**
     * Dialogs usually hold a wrapped context, so this walks the chain of base contexts until it
     * reaches the activity or a context that is not a wrapper. It is true only when the activity
     * itself turns up.
     */
    private static boolean shownBy(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /** J8: overall page, one page per vendor order, submit, completed page, finish. */
    @Test
    public void collectsOverallAndVendorFeedbackAndSubmits() {
        addToCart("vendor-tacos", "taco");
        addToCart("vendor-pizza", "knots");
        String uuid = placeOrder();
        FeedbackActivity activity = open(ConcessionsSDK.getInstance().getFeedbackActivityIntent(app(), uuid));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // One overall page, one page for each of the two vendor orders (tacos, pizza) and a
        // completed page: 1 + 2 + 1 = 4.
        assertEquals(4, pager.getAdapter().getCount());

        ((RatingBar) page(activity, 0).findViewById(R.id.feedback_rating)).setRating(4);
        ((EditText) page(activity, 0).findViewById(R.id.feedback_notes)).setText("great");
        // The button on the overall page moves the pager to the first vendor page, position 1.
        click(page(activity, 0).findViewById(R.id.feedback_button));
        assertEquals(1, pager.getCurrentItem());
        // Next on the first vendor page moves on; Submit on the last vendor page sends the
        // feedback and lands on the completed page at position 3.
        click(find(page(activity, 1), "Next"));
        click(find(page(activity, 2), "Submit"));
        assertEquals(3, pager.getCurrentItem());

        Map<?, ?> feedback = (Map<?, ?>) server.feedback.get(uuid);
        assertEquals("great", feedback.get("notes"));
        // The rating was set as 4 and comes back from the server's stored map as the Double 4.0,
        // so it is compared against a double and not an int.
        assertEquals(4.0, feedback.get("rating"));
        // One entry per vendor order, matching the two vendor pages.
        assertEquals(2, ((List<?>) feedback.get("vendorOrderFeedbacks")).size());
        click(find(page(activity, 3), "Finish"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOrderThatCannotBeLoadedSaysSo() throws Exception {
        addToCart("vendor-tacos", "taco");
        String uuid = placeOrder();
        // The order exists before the server stops, so only the screen's own load of that order
        // fails.
        ConcessionsServer.stop();
        open(ConcessionsSDK.getInstance().getFeedbackActivityIntent(app(), uuid));
        // The actual message is passed as the assertion text so a failure shows what the dialog
        // said.
        assertTrue(dialogMessage(), dialogMessage().startsWith("Failed to connect"));
    }

    /** The server's error answer arrives during the launch, before the screen listens in onResume. */
    @Test
    public void anUnknownOrderGetsTheServersMessage() {
        FeedbackActivity activity = open(ConcessionsSDK.getInstance().getFeedbackActivityIntent(app(), "order-nope"));
        // The server's error text for an unknown order reaches the dialog unchanged.
        assertEquals("No route GET orders/*", dialogMessage());
        // screens left resumed by earlier tests also listen; one dialog is this screen's
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shownBy(shown, activity)).count());
    }
}
