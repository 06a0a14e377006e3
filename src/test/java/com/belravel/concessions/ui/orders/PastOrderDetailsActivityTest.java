/*
 * Places a two-vendor order, loads its detail through the core data manager and opens the
 * past-order detail screen with the first order returned. It checks the vendor names and statuses
 * in the header, that tapping a vendor row orders that vendor's items again into the server's
 * cart, and that the spinner is hidden when a reorder or the screen's load fails.
 */
package com.belravel.concessions.ui.orders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.stubs.ConcessionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PastOrderDetailsActivityTest extends ConcessionsTestSupport {

    /** J7: vendors and their statuses of an order; a vendor order is ordered again into the cart. */
    @Test
    public void showsVendorOrdersAndReorders() throws Exception {
        addToCart("vendor-tacos", "taco");
        addToCart("vendor-pizza", "knots");
        String uuid = placeOrder();
        // blockingGet waits for the detail request, so the screen is built from data the server
        // already returned.
        Order order = ConcessionsCoreManager.getInstance().getDataManager().getOrderDetail(uuid).blockingGet().getOrders().get(0);
        PastOrderDetailsActivity activity = open(PastOrderDetailsActivity.buildIntent(app(), order));

        // Vendor names are joined with ", ". The description has one "Vendor: Status" line per
        // vendor.
        assertEquals("Taco Stand, Pizza Place", ((TextView) activity.findViewById(R.id.order_name)).getText().toString());
        assertEquals("Taco Stand: Preparing\nPizza Place: Preparing", ((TextView) activity.findViewById(R.id.order_description)).getText().toString());

        click(row((RecyclerView) activity.findViewById(R.id.recycler_view), "Pizza Place"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> cart = (List<Map<String, Object>>) server.cart.get("lineItems");
        // Only the Pizza Place item, knots, is in the cart after the reorder, as the one line
        // item.
        assertEquals("knots", cart.get(0).get("menuItemUUID"));
        assertEquals(1, cart.size());

        // a reorder that fails, and a load that fails, stop the spinner
        ConcessionsServer.stop();
        click(row((RecyclerView) activity.findViewById(R.id.recycler_view), "Pizza Place"));
        assertEquals(View.GONE, activity.findViewById(R.id.concessions_progress_bar).getVisibility());
        // A fresh screen for the same order, so its load fails against the stopped server.
        activity = open(PastOrderDetailsActivity.buildIntent(app(), order));
        assertEquals(View.GONE, activity.findViewById(R.id.concessions_progress_bar).getVisibility());
    }
}
