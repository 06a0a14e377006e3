/*
 * Tests YCUrlResolver's routing on its own, with a small test resolver in place of the app's.
 * Feature resolvers are registered by feature name. resolveUrl first asks the action resolvers. It
 * then looks up the feature resolver, starts that resolver's intent from the given context with
 * FLAG_ACTIVITY_NEW_TASK, and reports whether anything handled the link. addFeatureResolver keeps
 * the first resolver for a name, while addOrOverrideFeatureResolver replaces it.
 */
package com.belravel.nba.mobile.util.urlresolver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YCUrlResolverTest {

    /** Opens the screen named by "screen", with the parsed id. */
    static class ScreenResolver extends AbstractYcUrlResolver {
        /**
         * The feature name this resolver claims, matched against the segment after "feature/".
         */
        final String feature;
        /**
         * Only its class name is checked, so non-activity classes such as Application can tell two
         * resolvers apart.
         */
        final Class<?> screen;

        ScreenResolver(String feature, Class<?> screen) {
            this.feature = feature;
            this.screen = screen;
        }

        @Override
        public String[] getFeatures() {
            return new String[]{feature};
        }

        @Override
        public Intent resolve(YCUrl url, Context context) {
            // parseYCUrl fills the inherited id from the segment after the feature; with no
            // segment, id stays null.
            parseYCUrl(url);
            // Returning null here makes resolveUrl report false and start nothing.
            if (id == null) return null;
            // The url extra is null when the link has no url query parameter.
            return new Intent(context, screen).putExtra("id", id).putExtra("url", url.getQueryParameter("url"));
        }
    }

    @Test
    public void routesFeatureLinkToItsResolversIntent() {
        Application app = RuntimeEnvironment.getApplication();
        YCUrlResolver resolver = new YCUrlResolver();
        resolver.addFeatureResolver(new ScreenResolver("OFFERS", Activity.class));
        // This second OFFERS registration is ignored, so the Activity resolver still answers
        // OFFERS links.
        resolver.addFeatureResolver(new ScreenResolver("OFFERS", Application.class));   // not replacing
        resolver.addOrOverrideFeatureResolver(new ScreenResolver("TICKETS", Application.class));
        // This one replaces the earlier TICKETS resolver, so TICKETS links now go to Activity.
        resolver.addOrOverrideFeatureResolver(new ScreenResolver("TICKETS", Activity.class)); // replacing

        assertTrue(resolver.resolveUrl("yc://feature/OFFERS/42?url=offers.xml", app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("id"));
        assertEquals("offers.xml", started.getStringExtra("url"));
        // The flag is needed because the activity is started from the application context rather
        // than from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A lowercase "tickets" still reaches the TICKETS resolver, so feature matching ignores
        // case.
        assertTrue(resolver.resolveUrl("yc://feature/tickets/7", app));
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // no id: the resolver gives no Intent; unknown feature: no resolver
        assertFalse(resolver.resolveUrl("yc://feature/OFFERS", app));
        assertFalse(resolver.resolveUrl("yc://feature/UNKNOWN/1", app));
        // Neither failed link may leave a started activity behind.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void actionResolverIsAskedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        YCUrlResolver resolver = new YCUrlResolver();
        resolver.addFeatureResolver(new ScreenResolver("OFFERS", Activity.class));
        // A one-element array lets the anonymous resolver record the URL it was given.
        final String[] seen = new String[1];
        resolver.addActionResolver(new YCUrlResolver.ActionResolver() {
            @Override
            public boolean resolveAction(String url, Context context) {
                seen[0] = url;
                // Claims only inbox links; any other link falls through to the feature resolvers.
                return url.contains("inbox");
            }
        });
        // Handled by the action resolver: true, and no activity is started.
        assertTrue(resolver.resolveUrl("yc://action/inbox", app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(resolver.resolveUrl("yc://feature/OFFERS/1", app));
        // The action resolver saw the feature link first and declined it, and only then did the
        // feature resolver run.
        assertEquals("yc://feature/OFFERS/1", seen[0]);
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
