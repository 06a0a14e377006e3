/*
 * Covers the past-orders list: cancelling with confirmation, the timed refresh, retrying a failed
 * order and opening an order's details. The stub server's order maps are changed in place and read
 * back to check what the screen sent. The test clock is advanced to fire the 10 s refresh and the
 * 2 s retry delay, and idle then lets that work run. An ActivityController is used where the
 * screen has to be paused during the retry delay.
 */
package com.belravel.concessions.ui.orders;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.R;
import com.belravel.stubs.ConcessionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PastOrdersActivityTest extends ConcessionsTestSupport {

    /** J6: list, cancel (confirmed), auto refresh every 10 s, retry of a failed order, open details. */
    @Test
    public void cancelsRefreshesRetriesAndOpensOrders() {
        addToCart("vendor-tacos", "taco");
        placeOrder();
        // The test treats the first stored order as the failed one and the second as the submitted
        // one. Both stay live maps, so later status checks read the server's copy.
        Map<String, Object> failed = server.orders.get(0);
        Map<String, Object> submitted = server.orders.get(1);
        PastOrdersActivity activity = open(ConcessionsSDK.getInstance().getPastOrdersActivityIntent(app()));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // Cancel asks for confirmation first, and the status reaches the server only after
        // confirm.
        click(row(list, (String) submitted.get("name")).findViewById(R.id.order_row_cancel));
        confirm();
        assertEquals("CANCELLED", submitted.get("status"));
        // The server's CANCELLED is shown as Cancelled.
        assertEquals("Cancelled", ((TextView) row(list, (String) submitted.get("name")).findViewById(R.id.order_row_status)).getText().toString());

        // The status is changed on the server only. The row can show Ready only after the refresh
        // 10 s later fetches it again.
        submitted.put("status", "READY");
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        idle();
        assertEquals("Ready", ((TextView) row(list, (String) submitted.get("name")).findViewById(R.id.order_row_status)).getText().toString());

        // Tapping the row itself, not its buttons, starts the details screen.
        click(row(list, (String) failed.get("name")));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PastOrderDetailsActivity.class.getName(), details.getComponent().getClassName());

        click(row(list, (String) failed.get("name")).findViewById(R.id.order_row_retry));
        // The retry goes out after a 2 s delay. The screen then finishes and starts a new
        // past-orders screen.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        assertEquals("SUBMITTED", failed.get("status"));
        assertTrue(activity.isFinishing());
        assertEquals(PastOrdersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A cart load that fails on resume stops the spinner. */
    @Test
    public void failedCartLoadStopsSpinner() throws Exception {
        ConcessionsServer.stop();
        PastOrdersActivity activity = open(PastOrdersActivity.buildIntent(app()));
        // The failed load on resume still ends with the spinner hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.concessions_progress_bar).getVisibility());
    }

    /** An empty list gives way to orders on a later refresh; a retry goes out though the screen pauses during its delay. */
    @Test
    public void refreshShowsOrdersAfterEmptyAndRetrySurvivesPause() {
        // Removing the failed order leaves the list empty, and it is added back later to show the
        // refresh.
        Map<String, Object> failed = server.orders.remove(0);
        ActivityController<PastOrdersActivity> controller = Robolectric.buildActivity(PastOrdersActivity.class, PastOrdersActivity.buildIntent(app())).setup();
        idle();
        PastOrdersActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        server.orders.add(failed);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        idle();
        // Once the refresh finds an order, the empty view hides and the refreshable list shows.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe_refresh_layout).getVisibility());

        click(row((RecyclerView) activity.findViewById(R.id.recycler_view), (String) failed.get("name")).findViewById(R.id.order_row_retry));
        // Pausing before the delay ends checks that the retry is still sent and that no error
        // dialog is left showing.
        controller.pause();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        assertEquals("SUBMITTED", failed.get("status"));
        assertFalse(dialog().isShowing());
    }
}
