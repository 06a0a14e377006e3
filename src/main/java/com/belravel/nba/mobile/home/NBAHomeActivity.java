/*
 * Launch screen that loads the inline-ad configuration (JSON) and the home index (XML) in one
 * background call. On the main thread it may then start onboarding, fills the tab pager from the
 * index and passes the ads to every registered consumer. Ad pages register through
 * InlineAdsProvider and get the ads at once if they have arrived, or when they arrive. onPause and
 * onResume hand an inline video to and from the background VideoService.
 */
package com.belravel.nba.mobile.home;

import android.app.Application;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.application.AppCustomization;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.home.fragment.HomeFragmentPagerAdapter;
import com.belravel.nba.mobile.home.fragment.InlineAdConsumer;
import com.belravel.nba.mobile.home.fragment.InlineAdsProvider;
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionSentEvent;
import com.belravel.nba.mobileapp.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The launcher: shows the onboarding screen when it is due, then the home tabs of the home index
 * (one home aggregate page each) and hands the inline-ad configuration to the pages.
 */
public class NBAHomeActivity extends YinzActivity implements InlineAdsProvider {

    /**
     * Relative path; fetch turns it into a full URL.
     */
    static final String INLINE_ADS_PATH = "home/inline_ads.json";

    private final List<InlineAdConsumer> inlineAdConsumers = new ArrayList<>();
    /**
     * Written on the io thread and read on the main thread; stays null if the ads fetch fails.
     */
    private AdsData.InlineAds inlineAds;
    private ViewPager pager;
    private Subscription subscription;
    private Subscription inlinePositionSubscription;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        pager = findViewById(R.id.home_pager);
        new IntegrationInitializer().init(this);

        subscription = Observable.fromCallable(new Callable<Node>() {
            @Override
            public Node call() throws Exception {
                // An IOException from the ads fetch is logged and the index still loads; a failed
                // index fetch goes to the error callback, and the pager then gets no adapter.
                try {
                    inlineAds = new Gson().fromJson(fetch(INLINE_ADS_PATH), AdsData.InlineAds.class);
                } catch (java.io.IOException e) {
                    DLog.e("No inline ads", e);
                }
                return NodeFactory.nodeFromString(fetch(getString(R.string.LOADING_PATH_HOME)));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Node>() {
            @Override
            public void call(Node index) {
                // the onboarding config loads from the application's start, before the home index
                Application application = getApplication();
                // Skipped when the activity is recreated from saved state, so onboarding opens
                // only on a fresh start.
                if (savedInstanceState == null && application instanceof AppCustomization
                        && ((AppCustomization) application).onboardingNeedsShown()) {
                    startActivity(((AppCustomization) application).getOnboardingIntent(NBAHomeActivity.this));
                }
                pager.setAdapter(new HomeFragmentPagerAdapter(getSupportFragmentManager(), index.getChildWithName("Home")));
                // Iterates a copy so that a consumer that registers or unregisters inside
                // setAdData does not break the loop; if the ads fetch failed, consumers receive
                // null.
                for (InlineAdConsumer consumer : new ArrayList<>(inlineAdConsumers)) consumer.setAdData(inlineAds);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DLog.e("Home index not loaded", throwable);
            }
        });
    }

    /**
     * Blocking network read, called only from the io-scheduled callable in onCreate; it adds the
     * default query parameters and sends the default headers.
     */
    private static String fetch(String path) throws java.io.IOException {
        String url = ConnectionFactory.addQueryParameters(ConnectionFactory.fullUrl(path), ConnectionFactory.DEFAULT_PARAMETERS);
        return OkConnectionFactory.fetchString(url, ConnectionFactory.DEFAULT_HEADERS);
    }

    /** An inline video keeps playing in VideoService when the user chose background play. */
    @Override
    protected void onPause() {
        super.onPause();
        // Drops the position listener set in onResume, so a late position event does not resume
        // inline playback while the user is away.
        if (inlinePositionSubscription != null) inlinePositionSubscription.unsubscribe();
        // Starts the service only when the inline player is playing, the service is not, and the
        // stored play-in-background preference is true (default false).
        if (ImaInlineVideoPlayer.INSTANCE.isPlaying() && !ImaInlineVideoPlayer.INSTANCE.getVideoServiceIsPlaying()
                && getSharedPreferences("Ima Video Activity preferences file name", MODE_PRIVATE)
                .getBoolean("Ima Video Activity preferences play in background", false)) {
            ImaInlineVideoPlayer.INSTANCE.startVideoService();
        }
    }

    /** Back on the feed, the inline player takes the video over at the service's position. */
    @Override
    protected void onResume() {
        super.onResume();
        if (ImaInlineVideoPlayer.INSTANCE.getVideoServiceIsPlaying()) {
            // The listener is registered before the service is paused, so it is in place for any
            // position event that follows.
            inlinePositionSubscription = RxBus.getInstance().register(VideoServiceCurrentPositionSentEvent.class,
                    event -> ImaInlineVideoPlayer.INSTANCE.resumeInlinePlayback(event.currentPosition));
            ImaInlineVideoPlayer.INSTANCE.pauseVideoService();
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate always assigns it, so it is not null here; unsubscribing keeps the callbacks
        // from reaching a destroyed activity.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void registerInlineAdsConsumer(InlineAdConsumer consumer) {
        inlineAdConsumers.add(consumer);
        // A consumer that registers after the ads arrived gets them at once; earlier ones get them
        // from the load callback.
        if (inlineAds != null) consumer.setAdData(inlineAds);
    }

    @Override
    public void unregisterInlineAdsConsumer(InlineAdConsumer consumer) {
        inlineAdConsumers.remove(consumer);
    }

    @Override
    public String getAnalyticsMajorString() {
        return getString(R.string.analytics_res_major_home);
    }
}
