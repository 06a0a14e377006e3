/*
 * Tests the partner-offer feature under Robolectric: links routed to the list or detail screen,
 * the detail screen's text and buttons, the list hiding removed offers, the map and code screens,
 * and the store of removed offer IDs. Screens given the content name "offers" fill their views
 * after a delay. Those tests poll with waitUntil and then read every visible TextView through
 * texts. The removal helper keeps removed IDs in default shared preferences as a bracketed list
 * such as "[42]". That stored list links the detail screen's remove button to the filtering that
 * the list screen and the last test check.
 */
package com.belravel.nba.mobile.partners;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.PartnerOfferCodeActivity;
import com.belravel.nba.mobile.partners.data.PartnerOffer;
import com.belravel.nba.mobile.partners.data.PartnerOffersList;
import com.belravel.nba.mobile.partners.util.OfferRemovalUtilHelper;
import com.belravel.nba.mobile.partners.util.PartnerOfferIdDetailActivity;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.ContentServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartnerOffersTest {
    /**
     * Three offers with IDs 42, 7 and 8; the last test marks 7 and 8 as removed, so exactly one
     * offer, 42, must be left after filtering.
     */
    private static final String OFFERS = "<PartnerOffers><Offer ID=\"42\"/><Offer ID=\"7\"/><Offer ID=\"8\"/></PartnerOffers>";

    /**
     * Runs once before any test in the class, so every test shares the same running content
     * server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Repeated before each test because Robolectric gives each test a new application; without it,
     * screens that load images would find Picasso with no context.
     */
    @Before
    public void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's provider that gives Picasso its context, made at process start
    }

    /**
     * Polls up to 200 rounds, about 5 seconds of sleep plus looper work, and stops as soon as the
     * condition holds; a final false fails the test. Each round idles the paused main looper
     * before sleeping, because results posted from background threads reach the views only when
     * that looper runs.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first walk that appends, in layout order, the text of each visible TextView, Buttons
     * included. It returns the list it was given so callers can pass a new ArrayList inline. Only
     * the view's own visibility is checked, so a visible TextView inside a GONE parent is still
     * collected.
     */
    static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) into.add(((TextView) view).getText().toString());
        // The instanceof check sits in the loop condition, so a plain view runs zero rounds and is
        // never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    /**
     * Sets the component on the caller's intent, changing that intent, and takes the activity
     * through Robolectric's setup (create, start, resume, visible) before returning it.
     */
    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity)).setup().get();
    }

    @Test
    public void offersLinksOpenTheDetailForANumericIdElseTheList() {
        // The initializer registers the app's link resolvers with YCUrlResolver and needs an
        // Activity, so a bare built Activity is passed.
        new IntegrationInitializer().init(Robolectric.buildActivity(Activity.class).get());
        // A numeric path segment such as "42" must give the detail screen, with the ID as an int
        // extra and the url query value passed through unchanged.
        Intent detail = YCUrlResolver.get().getIntent("yc://feature/OFFERS/42?url=offers", RuntimeEnvironment.getApplication());
        assertEquals(PartnerOfferIdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(42, detail.getIntExtra(PartnerOfferIdDetailActivity.OFFER_ID_PARAM, 0));
        assertEquals("offers", detail.getStringExtra(PartnerOfferIdDetailActivity.URL_PARAM));
        // A numeric ID with no query string must still be parsed into the int extra.
        assertEquals(7, YCUrlResolver.get().getIntent("yc://feature/OFFERS/7", RuntimeEnvironment.getApplication())
                .getIntExtra(PartnerOfferIdDetailActivity.OFFER_ID_PARAM, 0));
        // A non-numeric segment such as "deals" gives the list screen instead, with its title
        // taken from the title query parameter.
        Intent list = YCUrlResolver.get().getIntent("yc://feature/OFFERS/deals?title=Deals&url=offers", RuntimeEnvironment.getApplication());
        assertEquals(PartnerOffersListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Deals", list.getStringExtra(PartnerOffersListActivity.TITLE_PARAM));
    }

    @Test
    public void detailShowsTheOfferAndItsButtonsReachTheirScreens() throws Exception {
        // The detail screen gets the content name and ID 42; the test then waits for four children
        // in the button container, which appear only after the offer has loaded.
        PartnerOfferIdDetailActivity detail = start(PartnerOfferIdDetailActivity.class, new Intent()
                .putExtra(PartnerOfferIdDetailActivity.URL_PARAM, "offers").putExtra(PartnerOfferIdDetailActivity.OFFER_ID_PARAM, 42));
        ViewGroup buttons = detail.findViewById(R.id.partner_offer_button_container);
        waitUntil(() -> buttons.getChildCount() == 4);
        List<String> shown = texts(detail.getWindow().getDecorView(), new ArrayList<>());
        // The visible texts must include the offer's title, its description, its end line and all
        // four button labels.
        assertTrue(shown.toString(), shown.containsAll(List.of("Free wings", "Show the code at the bar.", "Offer Ends on 03/05/2019",
                "More deals", "Redeem this offer", "Offer locations", "Remove this offer")));

        // Child 1 starts the code screen with the whole PartnerOffer as a parcelable, and its ID
        // must come through as 42.
        buttons.getChildAt(1).performClick();
        Intent code = shadowOf(detail).getNextStartedActivity();
        assertEquals(PartnerOfferCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(42, code.<PartnerOffer>getParcelableExtra(PartnerOfferCodeActivity.OFFER_PARAM).getId());
        // Child 2 starts the map screen with the default latitude from the loaded content,
        // compared within 1e-9.
        buttons.getChildAt(2).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(27.9759, map.getDoubleExtra(PartnerOffersMapActivity.DEFAULT_LATITUDE_PARAM, 0), 1e-9);
        // Child 3 removes the offer: the screen finishes, and the ID is stored as "[42]" under the
        // helper's preference key.
        buttons.getChildAt(3).performClick();
        assertTrue(detail.isFinishing());
        assertEquals("[42]", PreferenceManager.getDefaultSharedPreferences(detail).getString("offer removal util helper removed offer pref", ""));
    }

    @Test
    public void listLeavesOutRemovedOffersAndOpensTheDetail() throws Exception {
        // Marks 7 as removed through the helper singleton before the list starts, so that offer's
        // title must be missing from the list.
        OfferRemovalUtilHelper.INSTANCE.removeOfferID(RuntimeEnvironment.getApplication(), 7);
        PartnerOffersListActivity list = start(PartnerOffersListActivity.class, new Intent().putExtra(PartnerOffersListActivity.FILE_PARAM, "offers"));
        // "Free wings" showing up means the list has finished loading.
        waitUntil(() -> texts(list.getWindow().getDecorView(), new ArrayList<>()).contains("Free wings"));
        List<String> shown = texts(list.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(List.of("Partner deals", "With any pitcher", "Offer Ends on 03/05/2019")));
        assertTrue(!shown.contains("Team store 10%"));

        ((View) list.findViewById(R.id.partner_name).getParent()).performClick();
        // Clicking the row that holds the first partner_name view must open the detail for offer
        // 42 and pass on the content name.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(42, detail.getIntExtra(PartnerOfferIdDetailActivity.OFFER_ID_PARAM, 0));
        assertEquals("offers", detail.getStringExtra(PartnerOfferIdDetailActivity.URL_PARAM));
    }

    @Test
    public void mapListsTheLocationsNearestFirstAndCodeScreenShowsTheOffer() throws Exception {
        // Parses the offers.xml classpath resource directly and uses its first offer for both the
        // map screen and the code screen.
        PartnerOffersList offers = new PartnerOffersList(NodeFactory.nodeFromString(new String(
                PartnerOffersTest.class.getResourceAsStream("/content/offers.xml").readAllBytes(), "UTF-8")));
        PartnerOffer offer = offers.getOffers().get(0);
        // The map screen gets the offer plus the list's default coordinates; the order of its
        // locations is judged from these coordinates.
        PartnerOffersMapActivity map = start(PartnerOffersMapActivity.class, new Intent().putExtra(PartnerOffersMapActivity.OFFER_PARAM, offer)
                .putExtra(PartnerOffersMapActivity.DEFAULT_LATITUDE_PARAM, offers.getLatitude())
                .putExtra(PartnerOffersMapActivity.DEFAULT_LONGITUDE_PARAM, offers.getLongitude()));
        // A single idle, with no polling, must be enough to fill the map screen's rows.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(map.getWindow().getDecorView(), new ArrayList<>()).toString();
        // List.toString joins the texts with ", ", so this checks three adjacent views: the offer
        // title, its description and the nearest location.
        assertTrue(shown, shown.contains("Free wings, At the stadium bars, Stadium bar"));
        // Nearest first: the stadium location must come before the downtown one.
        assertTrue(shown, shown.indexOf("Stadium bar") < shown.indexOf("Downtown bar"));

        PartnerOfferCodeActivity code = start(PartnerOfferCodeActivity.class, new Intent().putExtra(PartnerOfferCodeActivity.OFFER_PARAM, offer));
        assertTrue(texts(code.getWindow().getDecorView(), new ArrayList<>()).contains("Free wings"));
    }

    @Test
    public void removedIdsAreReadBackAndFilteredInPlace() {
        // Writes the stored form directly, with commit rather than apply so it is on disk before
        // init reads it back.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("offer removal util helper removed offer pref", "[7,8]").commit();
        OfferRemovalUtilHelper.init(RuntimeEnvironment.getApplication());
        PartnerOffersList list = new PartnerOffersList(NodeFactory.nodeFromString(OFFERS));
        // Filters the parsed list in place: 7 and 8 are dropped and only 42 remains.
        OfferRemovalUtilHelper.INSTANCE.removeDeletedOffers(list);
        assertEquals(1, list.getOffers().size());
        assertEquals(42, list.getOffers().get(0).getId());
    }
}
