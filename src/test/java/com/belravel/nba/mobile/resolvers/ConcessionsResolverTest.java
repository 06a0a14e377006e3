/*
 * Tests the concessions link resolver, both when it is registered with the shared YCUrlResolver
 * and when it is called on its own. Every link carries a venue ID and an API key in its query. The
 * feature name picks the screen, and some features need one more parameter. The resolver returns
 * null if any required value is missing or the feature is unknown. ConcessionsTestSupport supplies
 * app(), open() and the stub server that records the push token.
 */
package com.belravel.nba.mobile.resolvers;

import android.content.Intent;

import com.belravel.common.android.util.YCUrl;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.ui.feedback.FeedbackActivity;
import com.belravel.concessions.ui.menu.MenuActivity;
import com.belravel.concessions.ui.orders.PastOrdersActivity;
import com.belravel.concessions.ui.vendors.VendorsActivity;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConcessionsResolverTest extends ConcessionsTestSupport {
    /**
     * The two values every link needs; tests add feature-specific parameters after it with "&".
     */
    private static final String QUERY = "?venueId=venue-7&apiKey=key-7";

    /**
     * Calls a new resolver directly, without YCUrlResolver's feature lookup.
     */
    private static Intent resolve(String url) {
        return new ConcessionsResolver().resolve(new YCUrl(url), app());
    }

    /** J1: a registered link sets up the SDK (keys, colours, push token) and opens the vendors screen. */
    @Test
    public void vendorsLinkInitialisesSdkAndOpensVendors() {
        // as IntegrationInitializer.init registers it
        YCUrlResolver.get().addFeatureResolver(new ConcessionsResolver());
        // Set before the link resolves so the token reaches the stub server while the SDK is being
        // set up.
        BetterC2DMManager.REGISTRATION_KEY = "push-7";
        Intent intent = YCUrlResolver.get().getIntent("yc://feature/CONCESSIONS_VENDORS" + QUERY, app());
        assertEquals(VendorsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("key-7", ConcessionsSDK.getInstance().getApiKey());
        assertEquals("venue-7", ConcessionsSDK.getInstance().getVenueId());
        // The SDK's primary colour must come from the app's team_primary colour resource.
        assertEquals(app().getColor(com.belravel.nba.mobileapp.R.color.team_primary), ConcessionsSDK.getInstance().getPrimaryColor());
        assertEquals("push-7", server.pushToken);
        VendorsActivity activity = open(intent);
        assertEquals("Belravel Arena", activity.getTitle().toString());
    }

    /** The other paths, and null for a missing venue or key, a missing order or an unknown or empty path. */
    @Test
    public void resolvesEachPathOrNothing() {
        // The vendorUuid query value is passed to the menu screen under the extra key "key".
        Intent menu = resolve("yc://feature/CONCESSIONS_MENU" + QUERY + "&vendorUuid=vendor-pizza");
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("vendor-pizza", menu.getStringExtra("key"));
        // Feedback needs orderUuid; without it, as a later check shows, the result is null.
        Intent feedback = resolve("yc://feature/CONCESSIONS_ORDER_FEEDBACK" + QUERY + "&orderUuid=order-9");
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Order detail needs only the shared query.
        assertEquals(PastOrdersActivity.class.getName(), resolve("yc://feature/CONCESSIONS_ORDER_DETAIL" + QUERY).getComponent().getClassName());

        // No apiKey: null, even though the feature is known.
        assertNull(resolve("yc://feature/CONCESSIONS_VENDORS?venueId=venue-7"));
        assertNull(resolve("yc://feature/CONCESSIONS_ORDER_FEEDBACK" + QUERY));
        // Unknown feature name: null.
        assertNull(resolve("yc://feature/CONCESSIONS_OTHER" + QUERY));
        // No feature segment at all: null.
        assertNull(resolve("yc://feature" + QUERY));
    }
}
