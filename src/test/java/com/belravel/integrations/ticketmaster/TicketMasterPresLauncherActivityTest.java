package com.belravel.integrations.ticketmaster;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belravel.common.android.bus.events.TMSSOLoginEvent;
import com.belravel.common.android.bus.events.TMSSOLogoutEvent;
import com.belravel.common.android.bus.events.TicketMasterLogInEvent;
import com.belravel.common.android.bus.events.TicketMasterLogOutEvent;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.resolver.TMIgniteGateResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketMasterTicketsUrlResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketmasterPreRetailResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketmasterRetailResolver;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.partners.PartnerOffersListActivity;
import com.belravel.nba.mobile.resolvers.ConcessionsResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.ContentServer;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TmxLoginNotifier;
import com.dranotix.presencesdk.login.TokenManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketMasterPresLauncherActivityTest {
    /**
     * The content server is started once for the whole class, before any test reads config from
     * it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * init is given the config base URL, the config name, a red branding color and a callback that
     * counts the latch down. The await allows 10 s and fails the test if the callback never runs.
     */
    private static void loadConfig() throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        android.content.Context app = RuntimeEnvironment.getApplication();
        TMConfigManager.init(app.getString(R.string.config_base_url), app.getString(R.string.TM_CONFIG), Color.RED, loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void configComesFromTheConfigServer() throws Exception {
        loadConfig();
        // After loading, the initializer's params carry the values the config server sent.
        YCTMPresenceLoginAPIInitializer.Params params = YCTMPresenceLoginAPIInitializer.instance.params;
        assertEquals("bucs-host", params.getHostKey());
        assertEquals("Buccaneers", params.getTeamName());
        assertTrue(params.logIntoSSO() && params.showTicketsScreen() && params.shouldUseNewAccountManager());
        assertEquals("local-api-key", params.expAPIKey);
    }

    @Test
    public void ticketLinksOpenTheTicketingScreenWithTheirExtras() throws Exception {
        loadConfig();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent tickets = new TicketMasterTicketsUrlResolver().resolve(new YCUrl("yc://feature/TM_TICKETS"), app);
        assertEquals(TicketMasterPresLauncherActivity.class.getName(), tickets.getComponent().getClassName());
        // The branding color given to init, red, is passed on as an extra. The default 0 would
        // fail the check.
        assertEquals(Color.RED, tickets.getIntExtra(TicketMasterPresLauncherActivity.BRANDINGCOLOR, 0));
        assertFalse(tickets.getBooleanExtra(TicketMasterPresLauncherActivity.LOGIN_EXISTING_USER, true));
        // A plain tickets link carries no feature URL to open after login.
        assertNull(tickets.getSerializableExtra(TicketMasterPresLauncherActivity.EXTRA_FEATURE_URL));

        // The url query parameter is percent-encoded. It comes back decoded as a YCUrl extra, and
        // embedded=true turns on embedded SSO mode.
        Intent gate = new TMIgniteGateResolver().resolve(new YCUrl("yc://feature/TM_IGNITE_GATE?url=yc%3A%2F%2Ffeature%2FOFFERS&embedded=true"), app);
        assertTrue(gate.getBooleanExtra(TicketMasterPresLauncherActivity.LOGIN_EXISTING_USER, false));
        assertTrue(gate.getBooleanExtra(TicketMasterPresLauncherActivity.EXTRA_TM_SSO_EMBEDDED_MODE, false));
        assertEquals("yc://feature/OFFERS", ((YCUrl) gate.getSerializableExtra(TicketMasterPresLauncherActivity.EXTRA_FEATURE_URL)).toStringUrl());

        // The retail link asks for embedded mode and the pre-retail link does not. Each default is
        // the opposite value, so an absent extra fails.
        assertTrue(new TicketmasterRetailResolver().resolve(new YCUrl("yc://feature/TM_RETAIL"), app)
                .getBooleanExtra(TicketMasterPresLauncherActivity.EXTRA_TM_SSO_EMBEDDED_MODE, false));
        assertFalse(new TicketmasterPreRetailResolver().resolve(new YCUrl("yc://feature/TM_PRE_RETAIL"), app)
                .getBooleanExtra(TicketMasterPresLauncherActivity.EXTRA_TM_SSO_EMBEDDED_MODE, true));

        // With no initializer instance, the tickets resolver returns null instead of an intent.
        YCTMPresenceLoginAPIInitializer.instance = null;
        assertNull(new TicketMasterTicketsUrlResolver().resolve(new YCUrl("yc://feature/TM_TICKETS"), app));
    }

    @Test
    public void gateSignInHandsTheTokenOnOpensTheGatedLinkOnceAndSignOutLogsOut() throws Exception {
        loadConfig();
        android.content.Context app = RuntimeEnvironment.getApplication();
        List<Object> events = new ArrayList<>();
        // The last sticky event is removed before registering, so the list starts with only this
        // test's events.
        RxBus.getInstance().removeLastStickyEvent();
        // Every event type is collected in posting order until the subscription is dropped at the
        // end.
        Subscription subscription = RxBus.getInstance().register(Object.class, events::add);
        Intent intent = new TMIgniteGateResolver().resolve(new YCUrl("yc://feature/TM_IGNITE_GATE?url=yc%3A%2F%2Ffeature%2FOFFERS"), app);
        ActivityController<TicketMasterPresLauncherActivity> controller = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class, intent).setup();
        TicketMasterPresLauncherActivity activity = controller.get();
        // The integrations are set up with the launcher screen, and idle lets the work they post
        // run.
        new IntegrationInitializer().init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        View signOut = activity.findViewById(R.id.signOutButtonPresence);
        // signing out while signed out does nothing
        signOut.performClick();
        // Signing out while signed out posts no event.
        assertTrue(events.isEmpty());

        // The login form is the first child of the fragment container. Its children are taken by
        // index: 1 email, 2 password, 3 submit.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ticketmaster_fragment_container)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("fan@example.com");
        ((EditText) form.getChildAt(2)).setText("secret");
        form.getChildAt(3).performClick();
        // The token stored for the ARCHTICS backend is the one the login events must carry.
        String token = TokenManager.getInstance(activity).getAccessToken(TMLoginApi.BackendName.ARCHTICS);
        // The SSO login event comes first, with the token, and the login event with the email
        // comes second.
        assertEquals(TMSSOLoginEvent.class, events.get(0).getClass());
        assertEquals(token, ((TMSSOLoginEvent) events.get(0)).token);
        assertEquals("fan@example.com", ((TicketMasterLogInEvent) events.get(1)).email);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // After idle the gated OFFERS link opens the partner offers screen. The second read is
        // null, so it opens only once.
        assertEquals(PartnerOffersListActivity.class.getName(), shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
        YCUrl concessions = new YCUrl("yc://feature/CONCESSIONS_VENDORS?venueId=venue-7&apiKey=key-7");
        new ConcessionsResolver().resolve(concessions, app);
        // While signed in, resolving a concessions link hands the stored token to the concessions
        // SDK as its SSO ticket.
        assertEquals(token, ConcessionsSDK.getInstance().getBelraVelSSOTicket());

        events.clear();
        shadowOf(Looper.getMainLooper()).idle();
        signOut.performClick();
        // Sign-out posts one SSO logout event followed by two logout events, and it hides the
        // button.
        assertEquals(List.of(TMSSOLogoutEvent.class, TicketMasterLogOutEvent.class, TicketMasterLogOutEvent.class),
                List.of(events.get(0).getClass(), events.get(1).getClass(), events.get(2).getClass()));
        assertEquals(View.GONE, signOut.getVisibility());
        new ConcessionsResolver().resolve(concessions, app);
        // After sign-out the concessions link sets no ticket.
        assertNull(ConcessionsSDK.getInstance().getBelraVelSSOTicket());

        // a re-created screen still finds the ticketing settings
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // a screen closed before the SDK answers its config is left out of the login listeners
        ActivityController<TicketMasterPresLauncherActivity> closed = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class, intent).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed screen must not be among the login notifier's listeners.
        assertFalse(TmxLoginNotifier.getInstance().getListeners().contains(closed.get()));
        // Dropping the subscription stops later tests' events from landing in this list.
        subscription.unsubscribe();
    }
}
