/*
 * Checks, under Robolectric against the local content server, that opening the home activity
 * queues the onboarding activity, builds a two-page pager whose second page is titled Videos,
 * makes the link resolver usable, and records one Home page view per resume. The pager adapter and
 * the grid fragment appear asynchronously, so the single test polls for each before using it.
 */
package com.belravel.nba.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.nba.mobile.Waits;
import com.belravel.nba.mobile.home.fragment.TriplicateMixedMediaListFragment;
import com.belravel.nba.mobile.onboarding.modern.ModernOnboardingActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NBAHomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test in the class, so the content the home screen loads is
        // served locally.
        ContentServer.start();
    }

    @Test
    public void showsOnboardingAndTheHomeTabs() throws Exception {
        // Onboarding pages load in the background; waiting for them first gives the activity pages
        // to show, which the onboarding assertion below depends on.
        Waits.until(() -> ModernOnboardingManager.getInstance().hasOnBoardingPagesToShow());
        // setup() takes the activity through create, start and resume before returning.
        ActivityController<NBAHomeActivity> controller = Robolectric.buildActivity(NBAHomeActivity.class).setup();
        NBAHomeActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.home_pager);
        // The adapter may be set only after setup() returns, so the pager is polled until it has
        // one.
        Waits.until(() -> pager.getAdapter() != null);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        // The next started activity is taken from the application's queue of started intents, not
        // from the activity itself.
        assertEquals(ModernOnboardingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // the app's link resolvers are registered by the home screen
        assertEquals(42, YCUrlResolver.get().getIntent("yc://feature/OFFERS/42?url=http://127.0.0.1:18080/o.xml", activity)
                .getIntExtra("partners id detail activity offer id", 0));
        // Pausing and resuming before the grid fragment is resumed could miss the fragment's own
        // page-view reporting, so the test waits for it.
        Waits.until(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TriplicateMixedMediaListFragment && f.isResumed()));
        // the home page view is reported once a resume, though its tab takes the screen's analytics name
        controller.pause();
        // Replacing the session after the pause drops every action recorded during startup, so
        // only the resume below is counted, and exactly one PAGE_VIEW with major Home must appear.
        AnalyticsManager.currentSession = new AnalyticsManager.Session();
        controller.resume();
        assertEquals(1, AnalyticsManager.currentSession.getRecordedActions().stream()
                .filter(a -> "PAGE_VIEW".equals(a.action) && "Home".equals(a.major)).count());
    }
}
