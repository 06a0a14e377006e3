/*
 * Sets up the application process and supplies the app-specific hooks the base class and common
 * libraries call. onCreate registers a named FirebaseApp and configures Gigya before the base
 * class starts, then sets up accounts, ticketing, feature flags, Chartbeat, Lava, onboarding, the
 * home fragment factory and Facebook, in that order. Chartbeat page tracking is a three-step path:
 * assembleExtras turns a screen's content object into a string map keyed by the CHARTBEAT_*
 * constants, and startPageView and endPageView read that map back. The lifecycle extensions and
 * push interceptor created during onCreate are kept in fields so onTerminate can hand the same
 * instances back for unregistering.
 */
package com.belravel.nba.mobile.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.chartbeat.androidsdk.Tracker;
import com.facebook.FacebookSdk;
import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.ExtendedThirdPartyAnalytics;
import com.belravel.common.android.application.AppCustomization;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.onboarding.interfaces.OnboardingConfig;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.NamedValue;
import com.belravel.integrations.ticketmaster.IgniteIntegration;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.lava.LavaIntegration;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.home.fragment.HomeAggregateFragmentFactory;
import com.belravel.nba.mobile.home.fragment.HomeFragmentPagerAdapter;
import com.belravel.nba.mobile.home.fragment.TriplicateMixedMediaListFragment;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobile.media.news.NewsData;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.nba.mobile.onboarding.modern.ModernOnboardingActivity;
import com.belravel.nba.mobile.pushinterceptors.LavaPushInterceptor;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;
import java.util.Map;

public class BuccaneersApplication extends NBAMobileApplication implements AppCustomization, ProvideOnboardingConfig, ExtendedThirdPartyAnalytics {

    private static final String LAVA_APP_ID = "YOUR_LAVA_APP_ID";
    private static final String LAVA_APP_KEY = "YOUR_LAVA_APP_KEY";
    private static final String LAVA_CLIENT_ID = "YOUR_LAVA_CLIENT_ID";
    public static final String LAVA_EXTERNAL_SYSTEM = "email";

    /**
     * Keys of the map built by assembleExtras and read by startPageView and endPageView; only
     * CHARTBEAT_VIEWID decides whether a view is tracked at all.
     */
    private static final String CHARTBEAT_TITLE = "CHARTBEAT_TITLE";
    private static final String CHARTBEAT_VIEWID = "CHARTBEAT_VIEWID";
    private static final String CHARTBEAT_AUTHOR = "CHARTBEAT_AUTHOR";
    private static final String CHARTBEAT_SECTION = "CHARTBEAT_SECTION";

    /**
     * Null until initChartbeat and initLava assign them during onCreate; holding the exact
     * registered instances is what lets onTerminate remove them.
     */
    private YinzActivity.ActivityLifecycleExtension chartbeatExtension;
    private YinzActivity.ActivityLifecycleExtension lavaScreenExtension;
    private LavaPushInterceptor lavaPushInterceptor;

    @Override
    public void onCreate() {

        // This runs before super.onCreate(), so the FirebaseApp named "BelraVel" already exists
        // when the base class initializes. Registering a second FirebaseApp under the same name in
        // one process throws, so it must run only once per process, as Application.onCreate does.
        initFirebaseAppForPush(this);
        // Runs before super.onCreate, so Gigya already has the application and its settings when
        // the base class starts.
        initGigya();
        super.onCreate();
        initRover();
        BelravelAccountManager.init(this);
        // The colour is resolved to an int from the com.example.verticalvideo resources, and the
        // last argument is passed as null.
        TMConfigManager.init(getString(R.string.config_base_url), getString(R.string.TM_CONFIG), ContextCompat.getColor(this, com.example.verticalvideo.R.color.team_primary), null);
        IgniteIntegration.initIgniteIntegration(new MutableContextWrapper(this));

        // Process-wide static flags, set during start-up before any activity is created.
        Config.USE_REDESIGN_FEATURE_PAGES = true;
        Config.USE_HERO_PLAYER = true;

        initChartbeat();

        initLava();
        // Receives the same config base URL that TMConfigManager was given above.
        ModernOnboardingManager.init(this,
                getString(R.string.config_base_url));
        // Every home aggregate tab is built as a TriplicateMixedMediaListFragment from its major
        // key and query.
        HomeFragmentPagerAdapter.setHomeAggregateFragmentFactory(new HomeAggregateFragmentFactory(){
            @Override
            public Fragment instantiateFragment(String major_key, String query) {
                return TriplicateMixedMediaListFragment.newInstance(major_key, query);
            }
        });

        // The check means the Facebook SDK is initialized only if nothing earlier in start-up has
        // already done so.
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(this);
        }
    }

    /**
     * Takes back the process-wide hooks of onCreate, so a later application in the process (as in
     * tests) runs them once.
     */
    @Override
    public void onTerminate() {
        YinzActivity.unregisterLifecycleExtension(chartbeatExtension);
        YinzActivity.unregisterLifecycleExtension(lavaScreenExtension);
        BetterC2DMManager.unregisterPushInterceptor(lavaPushInterceptor);
        super.onTerminate();
    }

    /**
     * Turns on Gigya debug and smart logging, gives it the application, enables
     * secureActivityWindow and error reporting, then calls getInstance so the shared instance is
     * created now rather than on first use.
     */
    private void initGigya(){
        GigyaLogger.setDebugMode(true);
        GigyaLogger.enableSmartLog(this);
        Gigya.setApplication(this);
        Gigya.secureActivityWindow(true);
        Gigya.setErrorReporting(true);
        Gigya.getInstance();
    }
    /**
     * Both radio error messages come from string resources.
     */
    @Override
    public String getGamedayRadioErrorMessage() {
        return getString(R.string.gameday_radio_error);
    }

    @Override
    public String getRadioErrorMessage() {
        return getString(R.string.radio_error_message);
    }

    @Override
    public Intent getOnboardingIntent(Context context) {
        return ModernOnboardingActivity.createIntent(this);
    }

    /**
     * Onboarding is shown only while ModernOnboardingManager still has pages left, and
     * getOnboardingIntent opens ModernOnboardingActivity to show them.
     */
    @Override
    public boolean onboardingNeedsShown() {
        return ModernOnboardingManager.getInstance().hasOnBoardingPagesToShow();
    }

    @Override
    public OnboardingConfig provideInstance() {
        // Same singleton that onboardingNeedsShown queries, so both read one onboarding state.
        return ModernOnboardingManager.getInstance();
    }

    /**
     * Initializes the {@link FirebaseApp} named "BelraVel" used for push.
     *
     * @param context : Application context.
     */
    private static void initFirebaseAppForPush(Context context) {

        // Each option is read from string resources; passing a name registers this app alongside
        // the default FirebaseApp, so code using it must look it up by the name BelraVel.
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId(context.getResources().getString(R.string.firebase_app_id))
                .setApiKey(context.getResources().getString(R.string.firebase_api_key))
                .setDatabaseUrl(context.getResources().getString(R.string.firebase_db_url))
                .setProjectId(context.getResources().getString(R.string.firebase_project_id))
                .build(), "BelraVel");
    }

    @Override
    protected Intent getMessageCenterIntent() {
        return new Intent(this, MessageCenterActivity.class);
    }


    private void initChartbeat() {
        // Tracker setup takes the app id and domain from resources, and its debug mode is switched
        // on.
        Tracker.setupTracker(getString(R.string.charbeat_app_id), getString(R.string.chartbeat_domain), this);
        Tracker.DEBUG_MODE = true;

        // Only onUserInteraction does any work: each user interaction on a YinzActivity is
        // reported to the Chartbeat Tracker.
        YinzActivity.registerLifecycleExtension(chartbeatExtension = new YinzActivity.ActivityLifecycleExtensionExt() {
            @Override
            public void onActivityCreated(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {
            }

            @Override
            public void onUserInteraction(Activity activity) {
                Tracker.userInteracted();
            }
        });
    }

    @Override
    public void startPageView(String viewId, Map<String, String> extras) {
        if (extras != null && extras.containsKey(CHARTBEAT_VIEWID)) {
            Tracker.trackView(this, extras.get(CHARTBEAT_VIEWID), extras.get(CHARTBEAT_TITLE));
            if (extras.containsKey(CHARTBEAT_AUTHOR)) {
                Tracker.setAuthors(extras.get(CHARTBEAT_AUTHOR));
            } else {
                Tracker.setAuthors("");
            }
            if (extras.containsKey(CHARTBEAT_SECTION)) {
                Tracker.setSections(extras.get(CHARTBEAT_SECTION));
            } else {
                Tracker.setSections("");
            }
            DLog.v("Chartbeat", "Start page view tracking");
        }
    }

    @Override
    public void endPageView(String viewId, Map<String, String> extras) {
        // A key mapped to null counts as absent here; the id passed must be the one given to
        // trackView for the same view.
        if (extras != null && extras.get(CHARTBEAT_VIEWID) != null) {
            DLog.v("Navigation", "Popping Tracker");
            Tracker.userLeftView(extras.get(CHARTBEAT_VIEWID));
            DLog.v("Chartbeat", "End page view tracking");
        }
    }

    @Override
    public Map<String, String> assembleExtras(Object extrasObject) {
        if (extrasObject == null) {
            return null;
        } else {
            Map<String, String> stringExtras = new HashMap<>();
            if (extrasObject instanceof String) {
                if (getString(R.string.analytics_res_major_home).equals(extrasObject)) {
                    DLog.v("chartbeat landing page tracking" + extrasObject);
                    // Example: a home resource value of X yields the view id /X.
                    stringExtras.put(CHARTBEAT_VIEWID, "/" + extrasObject);
                } else {
                    return null;
                }
            } else if (extrasObject instanceof MediaItem) {
                DLog.v("chartbeat mediaitem tracking");
                MediaItem mediaItem = (MediaItem) extrasObject;
                if (mediaItem != null) {
                    stringExtras.put(CHARTBEAT_TITLE, mediaItem.title);
                    // The website URL path is preferred over the media URL path; if both are empty
                    // no view id is set, and the item is not tracked. A URL whose path is
                    // /video/12 gives the view id /video/12.
                    if (!TextUtils.isEmpty(mediaItem.chartbeatWebsiteUrl.toString())) {
                        stringExtras.put(CHARTBEAT_VIEWID, mediaItem.chartbeatWebsiteUrl.getPath());
                    } else if (!TextUtils.isEmpty(mediaItem.chartbeatMediaUrl.toString())) {
                        stringExtras.put(CHARTBEAT_VIEWID, mediaItem.chartbeatMediaUrl.getPath());
                    }
                    stringExtras.put(CHARTBEAT_SECTION, MediaItem.Type.toReadableType(mediaItem.type));
                }
            } else if (extrasObject instanceof SerializableMediaItem) {
                DLog.v("chartbeat serializable mediaitem tracking");
                SerializableMediaItem mediaItem = (SerializableMediaItem) extrasObject;
                if (mediaItem != null) {
                    stringExtras.put(CHARTBEAT_TITLE, mediaItem.title);
                    // Only the media URL is consulted for the serializable form.
                    if (!TextUtils.isEmpty(mediaItem.chartbeatMediaUrl.toString())) {
                        stringExtras.put(CHARTBEAT_VIEWID, mediaItem.chartbeatMediaUrl.getPath());
                    }
                    stringExtras.put(CHARTBEAT_SECTION, MediaItem.Type.toReadableType(mediaItem.type));
                }
            } else if (extrasObject instanceof NewsData) {
                DLog.v("chartbeat news tracking");
                NewsData newsData = (NewsData)extrasObject;
                if (newsData != null) {
                    stringExtras.put(CHARTBEAT_TITLE, newsData.headline);
                    // The social URL takes precedence over the story URL, and each is null-checked
                    // before use.
                    if (newsData.chartbeatSocialUrl != null && !TextUtils.isEmpty(newsData.chartbeatSocialUrl.toString())) {
                        stringExtras.put(CHARTBEAT_VIEWID, newsData.chartbeatSocialUrl.getPath());
                    } else if (newsData.chartbeatStoryUrl != null && !TextUtils.isEmpty(newsData.chartbeatStoryUrl.toString())) {
                        stringExtras.put(CHARTBEAT_VIEWID, newsData.chartbeatStoryUrl.getPath());
                    }
                    if (!TextUtils.isEmpty(newsData.author)) {
                        stringExtras.put(CHARTBEAT_AUTHOR, newsData.author);
                    }
                }
                // The section is set to NEWS even when the cast object is null.
                stringExtras.put(CHARTBEAT_SECTION, "NEWS");
            } else if (extrasObject instanceof PhotoData) {
                DLog.v("chartbeat photo gallery tracking");
                PhotoData photoData = (PhotoData)extrasObject;
                if (photoData != null) {
                    if (!TextUtils.isEmpty(photoData.title)) {
                        // A gallery titled Finals is tracked as "Gallery: Finals"; the section is
                        // always PHOTOS.
                        stringExtras.put(CHARTBEAT_TITLE, "Gallery: " + photoData.title);
                    }
                    if (!TextUtils.isEmpty(photoData.chartbeatWebsiteUrl.toString())) {
                        stringExtras.put(CHARTBEAT_VIEWID, photoData.chartbeatWebsiteUrl.getPath());
                    }
                }
                stringExtras.put(CHARTBEAT_SECTION, "PHOTOS");
            } else if (extrasObject instanceof NamedValue) {
                NamedValue viewData = (NamedValue) extrasObject;
                // NamedValue supplies the view id from its name and the title from its value, with
                // no section.
                stringExtras.put(CHARTBEAT_VIEWID,viewData.name);
                stringExtras.put(CHARTBEAT_TITLE,viewData.value);
            }
            return stringExtras;
        }
    }

    private void initLava() {
        // The push icon is passed as its resource id in decimal string form, and NBAHomeActivity
        // is the activity class handed to Lava.
        LavaIntegration.initLava(this, LAVA_APP_KEY, LAVA_CLIENT_ID, String.valueOf(R.drawable.app_push), NBAHomeActivity.class);
        // A push token already held is passed to Lava now; a null or empty key is skipped.
        if (!TextUtils.isEmpty(BetterC2DMManager.REGISTRATION_KEY)) {
            LavaIntegration.getInstance().setPushToken(BetterC2DMManager.REGISTRATION_KEY);
        }

        // Stored in the field so onTerminate unregisters this same interceptor.
        BetterC2DMManager.registerPushInterceptor(lavaPushInterceptor = new LavaPushInterceptor(this));

        // register activity lifecycle extension for screen tagging
        YinzActivity.registerLifecycleExtension(lavaScreenExtension = new YinzActivity.ActivityLifecycleExtension() {
            @Override
            public void onActivityCreated(Activity activity) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // Each time a YinzActivity resumes, Lava records a screen view for it.
                LavaIntegration.trackScreenView(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @Override
    public String getIdentifier() {
        return "CHARTBEAT";
    }
}
