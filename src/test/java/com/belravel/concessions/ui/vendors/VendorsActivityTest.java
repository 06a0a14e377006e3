/*
 * Checks the vendor list screen against the stub server: the venue title, three vendors, no banner
 * ad and no spinner after loading. Tapping a vendor starts the menu screen with that vendor's key,
 * and the cart bar starts checkout. Search is driven through the SearchView in the options menu,
 * and the category chips set its query. A failure test checks that the spinner hides when the cart
 * load fails.
 */
package com.belravel.concessions.ui.vendors;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.ui.checkout.CheckoutActivity;
import com.belravel.concessions.ui.menu.MenuActivity;
import com.belravel.stubs.ConcessionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VendorsActivityTest extends ConcessionsTestSupport {

    /** J3: list with venue title, no ads shown, vendor opens its menu, cart bar opens checkout. */
    @Test
    public void listsVendorsAndOpensMenuAndCheckout() {
        // The cart holds an item before the screen opens.
        addToCart("vendor-bar", "lager");
        VendorsActivity activity = open(ConcessionsSDK.getInstance().getVendorsActivityIntent(app()));
        assertEquals("Belravel Arena", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three vendors, which the search checks below filter down from.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_ad_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.concessions_progress_bar).getVisibility());

        click(row(list, "Pizza Place"));
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The vendor key travels in the extra named "key".
        assertEquals("vendor-pizza", menu.getStringExtra("key"));

        click(activity.findViewById(R.id.cart_checkout_button));
        assertEquals(CheckoutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A cart load that fails on resume stops the spinner. */
    @Test
    public void failedCartLoadStopsSpinner() throws Exception {
        ConcessionsServer.stop();
        VendorsActivity activity = open(VendorsActivity.buildIntent(app()));
        assertEquals(View.GONE, activity.findViewById(R.id.concessions_progress_bar).getVisibility());
    }

    /** Search filters by name, location and category (trimmed, any case, each vendor once); a chip sets the query. */
    @Test
    public void searchFiltersByNameLocationAndCategory() {
        VendorsActivity activity = open(VendorsActivity.buildIntent(app()));
        // The SearchView is the action view of the search item, so the options menu must be built
        // first.
        SearchView searchView = (SearchView) optionsMenu(activity).findItem(R.id.search).getActionView();
        assertNotNull(searchView);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Leading and trailing spaces are trimmed and case is ignored, so "  PIZZA " matches the
        // one pizza vendor.
        searchView.setQuery("  PIZZA ", false);
        assertEquals(1, list.getAdapter().getItemCount());
        // Location and category text match as well, each finding one vendor.
        searchView.setQuery("section 101", false);
        assertEquals(1, list.getAdapter().getItemCount());
        searchView.setQuery("drinks", false);
        assertEquals(1, list.getAdapter().getItemCount());
        // An empty query shows all three vendors again.
        searchView.setQuery("", false);
        assertEquals(3, list.getAdapter().getItemCount());

        RecyclerView chips = activity.findViewById(R.id.vendor_category_recycler_view);
        // The chip list is made visible by hand, and idle lets it lay out its rows before one is
        // clicked.
        chips.setVisibility(View.VISIBLE);
        idle();
        click(row(chips, "Mexican"));
        // The chip writes its name into the search query, which then filters like typed text.
        assertEquals("Mexican", searchView.getQuery().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
