/*
 * Plays one media item full screen, with an optional IMA preroll ad, progress analytics and a
 * hand-off to a background video service. onCreate stops any radio or podcast service, reads the
 * intent extras and, on first use only, asks whether video may keep playing in the background.
 * setup then inflates the layout, and followRedirects resolves the final URL before calling
 * initVideoPlayer. initVideoPlayer builds the ImaController and uses a play counter to decide
 * whether to skip the preroll. The first completed seek starts playback and a
 * ProgressReportingThread that reports 25, 50 and 75 percent. The pause and resume callbacks save
 * a resume position for each video and pass playback to and from VideoService over RxBus.
 */
package com.belravel.nba.mobile.video.ima;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.RxAsyncNetworkTask;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.application.NBAMobileApplication;
import com.belravel.nba.mobile.media.audio.PodcastService;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.VideoService;
import com.belravel.nba.mobile.video.chromecast.LocalPlayerActivity;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionSentEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationSentEvent;
import com.belravel.nba.mobile.video.events.VideoServicePauseEvent;
import com.belravel.nba.mobile.video.events.VideoServicePlayEvent;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Registers itself with the player and the controller as the callback for playback, content
 * completion and ad completion. It also listens for seek completion on the video view, which is
 * where playback actually starts.
 */
public class ImaVideoPlayerActivity extends YinzActivity implements VideoPlayerInterface.PlayerCallback, ImaVideoPlayer.OnContentCompleteListener,
        ImaVideoPlayer.OnAdCompleteListener, AdobeManager.LoadingAdobeTracker, MediaPlayer.OnSeekCompleteListener {
    /**
     * Set to true only by initPreroll. initVideoPlayer checks it to choose between using
     * PREROLL_CONFIG and fetching a config first.
     */
    public static boolean IMA_INITIALIZED;
    /**
     * In-memory play counter, used for the preroll decision when the config does not persist the
     * counter. Being static, it carries across instances of this activity.
     */
    public static int PLAYS_SINCE_AD;
    /**
     * Shared by all instances and replaced on each initPreroll call. initVideoPlayer and the play
     * counter methods read it only after IMA_INITIALIZED is true.
     */
    private static PrerollConfig PREROLL_CONFIG;

    /**
     * Name of the private preferences file that holds the background-play choice and whether the
     * choice dialog has been shown.
     */
    public static final String PREFS_FILE_NAME = "Ima Video Activity preferences file name";
    public static final String PREFERENCE_BACKGROUND_PLAY = "Ima Video Activity preferences play in background";
    public static final String PREFERENCE_DIALOG_SHOWN = "Ima Video Activity preference dialog shown";

    /**
     * Intent extra keys read in onCreate. The media item must be present, because setup
     * dereferences its url.
     */
    public static final String EXTRA_ITEM = "Video player activity extra media item";
    public static final String EXTRA_ANALYTICS_MAJOR_RES = "Video player activity extra analytics major res";
    public static final String EXTRA_ANALYTICS_MINOR_RES = "Video player activity extra analytics minor res";
    public static final String EXTRA_IS_LIVE = "Video player activity extra boolean is live";

    /**
     * Preferences file and key for the play counter, used when the preroll config sets
     * persist_counter.
     */
    public static final String PREROLL_CONFIG_PREF_FILE = "Video player preroll config pref file ";
    public static final String PREROLL_VIDEO_PLAYS_VALUE = "Video player preroll played count";
    public static final String IS_CALLED_FROM_INLINE_PLAYER = "Is called from Inline Player";
    public static final String EXTRA_CURRENT_ITEM_IDX = "Video player current item index";
    /**
     * Static position shared with the reporting thread. It is written on pause, on destroy, on
     * state restore and by position replies from the service. In background mode it is the
     * numerator of the progress percentage.
     */
    public static int positionRightNow = -1;

    private MediaItem mediaItem;
    private String analyticsMajorRes;
    private String analyticsMinorRes;
    private boolean isLiveStream;
    private boolean isCalledFromInlinePlayer;

    private ImaVideoView videoView;
    private ProgressReportingThread reportThread;
    private long startTime;
    private ViewGroup adContainer;

    private String video_title;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean playInBackground;
    private boolean isVodReferrer;
    /**
     * Duration last reported by the background service. It is the divisor for progress while the
     * service is playing.
     */
    private int duration;
    /**
     * True from the moment onPause hands playback to the service. It is set back to false when a
     * position reply arrives while the activity is in the foreground.
     */
    private boolean serviceIsPlaying;
    private ImaController imaController;
    /**
     * Set in videoPlaybackAction once content playback starts. onPause hands playback to the
     * service only after that, so an ad is never handed off.
     */
    private boolean adComplete;
    /**
     * Set when content finishes, so the next onPause stores 0 and the video starts from the
     * beginning next time.
     */
    private boolean contentComplete;
    private Subscription subscription;
    private ProgressSpinner spinner;
    private View spinnerFrame;
    /**
     * True until the first seek completes. That first completion starts playback instead of being
     * reported as a user seek.
     */
    private boolean initialSeek = true;
    /**
     * True after onPause has handed playback to the service. onResume uses it to decide whether to
     * ask the service for its position.
     */
    private boolean isAppBackgrounded;
    private Subscription positionSub;
    private Subscription durationSub;
    private Intent videoIntent;


    public static void initPreroll(PrerollConfig config) {
        DLog.v("Preroll", "Setting AD_UNIT_ID to " + config.ad_unit_id + " and SIZE to " + config.size);
        PREROLL_CONFIG = config;
        IMA_INITIALIZED = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(savedInstanceState != null) {
            // Only the static position is restored from the saved state. Resuming itself reads the
            // saved position for each video from default preferences.
            positionRightNow =  savedInstanceState.getInt("CURRENT_POSITION");
            Log.d("Vid_Debug", "Got Value as : "+positionRightNow);
        }
        preferences = super.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        editor = preferences.edit();
        // stop services if they are running
        if (radioServiceIsRunning()) {
            Intent stop = new Intent(this, RadioService.class);
            stopService(stop);
        }
        if(podcastServiceIsRunning()) {
            Intent stop = new Intent(this, PodcastService.class);
            stopService(stop);
        }

        // Defaults to false when no choice has been stored yet.
        playInBackground = preferences.getBoolean(PREFERENCE_BACKGROUND_PLAY, false);


        Intent intent = getIntent();

        mediaItem = (MediaItem) intent.getSerializableExtra(EXTRA_ITEM);
        analyticsMajorRes = intent.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
        analyticsMinorRes = intent.getStringExtra(EXTRA_ANALYTICS_MINOR_RES);

        isCalledFromInlinePlayer = intent.getBooleanExtra(IS_CALLED_FROM_INLINE_PLAYER,false);
        // When launched from the inline player, this activity records no page view of its own.
        // onContentComplete ends the inline player's page view instead.
        shouldRecordPageView = !isCalledFromInlinePlayer;

        isLiveStream = intent.getBooleanExtra(EXTRA_IS_LIVE, false);

        video_title = mediaItem != null ? mediaItem.title : "";

        // Only the first launch shows the popup. Either button stores the choice and marks the
        // dialog as shown, so later launches take the stored branch directly. Until a button is
        // pressed, playInBackground keeps the value read above.
        if (!preferences.getBoolean(PREFERENCE_DIALOG_SHOWN, false)) {
            Popup.actionPopup(this,
                    getResources().getString(R.string.background_audio_title),
                    getResources().getString(R.string.video_background_audio_message),
                    new Runnable() { //affirmative
                        @Override
                        public void run() {
                            setupVideoService();
                        }
                    },
                    getResources().getString(R.string.background_audio_affirmative_button),
                    new Runnable() { //negative
                        @Override
                        public void run() {
                            setupVideoActivityPlayer();
                        }
                    },
                    getResources().getString(R.string.background_audio_negative_button)
            );
        } else {
            if (playInBackground) {
                setupVideoService();
            } else {
                setupVideoActivityPlayer();

            }
        }

        super.onCreate(savedInstanceState);
        // Only starts URL resolution. The player is initialised later, from the network callback.
        setup();

        /* report video start with appropriate res info */
        String res_major_video_vod = getResources().getString(R.string.analytics_res_major_video_vod);
        String res_major_media_live_video = getResources().getString(R.string.analytics_res_major_live_media_video);
        String res_major_video_live_play = getResources().getString(R.string.analytics_res_major_video_live_play);
        String res_major_video_replay_play = getResources().getString(R.string.analytics_res_major_video_replay_play);

        // Maps the major analytics resource to a loyalty action type. A null value or one that
        // matches none of the four strings reports nothing.
        if (analyticsMajorRes != null) {
            if (analyticsMajorRes.equals(res_major_video_vod)) {
                LoyaltyManager.reportAction(ImaVideoPlayerActivity.this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.PLAY_VIDEO, video_title, analyticsMinorRes));
            } else if (analyticsMajorRes.equals(res_major_media_live_video)) {
                LoyaltyManager.reportAction(ImaVideoPlayerActivity.this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LIVE_MEDIA, video_title, analyticsMinorRes));
            } else if (analyticsMajorRes.equals(res_major_video_live_play)) {
                LoyaltyManager.reportAction(ImaVideoPlayerActivity.this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LIVE_ANGLE, video_title, analyticsMinorRes));
            } else if (analyticsMajorRes.equals(res_major_video_replay_play)) {
                LoyaltyManager.reportAction(ImaVideoPlayerActivity.this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.WATCH_REPLAY, video_title, analyticsMinorRes));
            }
        }

    }

    //call this as soon as we determine we are playing in the background.  will handle everything from there.
    private void setupVideoService(){
        playInBackground = true;
        editor.putBoolean(PREFERENCE_BACKGROUND_PLAY, true);
        editor.putBoolean(PREFERENCE_DIALOG_SHOWN, true);
        editor.commit();

        // Replies come in answer to requests from onResume and from the reporting thread. While
        // the app is backgrounded, a reply only updates positionRightNow. Once onResume has
        // cleared isAppBackgrounded, the next reply pauses the service and resumes local playback
        // at the reported position.
        positionSub = RxBus.getInstance().register(VideoServiceCurrentPositionSentEvent.class, new Action1<VideoServiceCurrentPositionSentEvent>() {
            @Override
            public void call(VideoServiceCurrentPositionSentEvent videoServiceCurrentPositionSentEvent) {
                positionRightNow = videoServiceCurrentPositionSentEvent.currentPosition;
                if(!isAppBackgrounded){
                    RxBus.getInstance().post(new VideoServicePauseEvent());
                    serviceIsPlaying = false;
                    imaController.resume(positionRightNow);

                }
            }
        });

        // Keeps the service's duration for the reporting thread's background-mode percentage.
        durationSub = RxBus.getInstance().register(VideoServiceDurationSentEvent.class, new Action1<VideoServiceDurationSentEvent>() {
            @Override
            public void call(VideoServiceDurationSentEvent videoServiceDurationSentEvent) {
                duration = videoServiceDurationSentEvent.duration;
            }
        });

    }

    //call this as soon as we determine that we're NOT playing in the background.  handles everything from there
    private void setupVideoActivityPlayer(){
        playInBackground = false;
        editor.putBoolean(PREFERENCE_BACKGROUND_PLAY, false);

        editor.putBoolean(PREFERENCE_DIALOG_SHOWN, true);
        editor.commit();
    }

    /**
     * Runs from onCreate and again from each preroll config callback. Each call re-inflates the
     * layout, looks up the views again and sends a new redirect request, whose success re-enters
     * initVideoPlayer.
     */
    private void setup(){
        setContentView(R.layout.video_player_activity_ima_preroll);
        spinner = super.findViewById(R.id.video_activity_spinner);
        spinnerFrame = super.findViewById(R.id.video_activity_spinner_frame);
        videoView = findViewById(R.id.video_player_video);
        videoView.setOnSeekCompleteListener(this);
        adContainer = findViewById(com.belravel.lava.R.id.ad_container);
        // mediaItem must be non-null here. The resolved URL replaces mediaItem.url before the
        // player is built.
        followRedirects(mediaItem.url);
    }

    private void initVideoPlayer() {
        // The view exists only after setup has inflated the layout.
        if (videoView == null)
            return;

        if (IMA_INITIALIZED) {
            Bundle adData = new Bundle();
            videoView.addPlayerCallback(this);

            // The controller owns both ad and content playback, using the same video view and ad
            // container.
            imaController = new ImaController(this, videoView, adContainer, mediaItem.live_event);
            imaController.setAnalyticsData(analyticsMajorRes, analyticsMinorRes);
            imaController.setOnContentCompleteListener(this);
            imaController.setOnAdCompleteListener(this);
            imaController.setContentVideo(mediaItem.url, mediaItem.mimeType);

            // Ad parameters are handed to the controller only on the path that plays the preroll.
            adData.putString("ad unit id", PREROLL_CONFIG.ad_unit_id);
            adData.putString("ad size", PREROLL_CONFIG.size);
            adData.putString("channel", mediaItem.ad_channel);
            adData.putString("ad tag url", mediaItem.ad_tag_url);
            AdobeManager.setHeartbeatChannel(mediaItem.ad_channel);

            int frequency;

            // fall back to the default interval when the channel has none configured
            if(PREROLL_CONFIG.channel_interval == null || !PREROLL_CONFIG.channel_interval.containsKey(mediaItem.ad_channel))
                frequency = PREROLL_CONFIG.default_interval;
            else
                frequency = PREROLL_CONFIG.channel_interval.get(mediaItem.ad_channel);

            DLog.v("Preroll", "Channel = "+ mediaItem.ad_channel + " with interval " + frequency);

            // A frequency of 0 skips every time and short-circuits before the modulo. For example,
            // with persist_counter true, a grace period of 2 and a frequency of 3, counts 0 and 1
            // skip, count 2 plays the ad, 3 plays, 4 and 5 skip, and 6 plays. Without persistence
            // and with a frequency of 3, counts 0 and 3 play and 1 and 2 skip.
            boolean skip = (frequency == 0)
                ||  ((PREROLL_CONFIG.persist_counter && getPlaysSinceAd() < PREROLL_CONFIG.initial_grace_period)
                    || ((!PREROLL_CONFIG.persist_counter || getPlaysSinceAd() != PREROLL_CONFIG.initial_grace_period) && getPlaysSinceAd() % frequency != 0));

            /* skip the preroll when called from the inline player */
            if(skip || isCalledFromInlinePlayer) {
                // Content starts directly, without the ad. This path returns before showSpinner,
                // so no spinner is shown.
                videoView.setVideoURI(Uri.parse(mediaItem.url), mediaItem.mimeType);
                videoView.play();
                onAdComplete();
                return;
            } else {
                imaController.setAdData(adData);
                imaController.play();
            }
        }

        else {
            /*we probably don't have the preroll config yet */
            subscription = AdService.getPrerollConfigObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(
                            new Action1<PrerollConfig>() {
                                @Override
                                public void call(PrerollConfig config) {
                                    DLog.v("IMAVideo", "onNext action called for preroll");
                                    initPreroll(config);
                                    setup();
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    DLog.v("IMAVideo","onError action called for preroll");
                                    initPreroll(new PrerollConfig());
                                    setup();
                                }
                            },
                            new Action0() {
                                @Override
                                public void call() {
                                    DLog.v("IMAVideo", "onComplete action called for preroll");
                                    if(PREROLL_CONFIG == null) {
                                        initPreroll(new PrerollConfig());
                                        setup();
                                    }
                                }
                            }
                    );
        }

        // Hidden again by onPrepared or onError.
        showSpinner();
    }

    @Override
    protected void onResume() {
        Log.d("Vid_Debug","Came in OnResume");
        // Keeps the screen on while visible. onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (imaController != null) {
            // Background mode, once onPause has handed playback to the service, asks the service
            // for its position. The reply handler in setupVideoService pauses the service and
            // resumes here. Otherwise playback resumes here from the per-video saved position, or 0.
            if(playInBackground && isAppBackgrounded) {
                isAppBackgrounded = false;
                RxBus.getInstance().post(new VideoServiceCurrentPositionRequestEvent());
            } else {
                imaController.resume(PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt(buildKey(), 0));
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("Vid_Debug","Came in OnPause");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(imaController != null) {
            // A position is read only after pausing, so the saved value matches where playback
            // stopped.
            imaController.pause();
            positionRightNow  = imaController.getCurrentPosition();

            // Only positions above 0 are stored, so a pause before playback starts does not
            // overwrite an earlier saved position. A video watched to the end stores 0, so it
            // starts from the beginning next time.
            if(imaController.getCurrentPosition() > 0) {
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putInt(buildKey(), contentComplete ? 0 : imaController.getCurrentPosition())
                        .apply();
            }
        }

        // Only after content playback has started and background play is chosen. A running service
        // is told to play from the current position. Otherwise the service is started in the
        // foreground, with an intent that carries the same position.
        if(adComplete && playInBackground) {

            if(videoServiceIsRunning()) {

                RxBus.getInstance().post(new VideoServicePlayEvent(imaController.getCurrentPosition()));

            } else {
                videoIntent =
                        VideoService.getIntentToStartVideoService(getApplicationContext(), mediaItem, analyticsMajorRes,  imaController.getCurrentPosition());
                // The static url and title on VideoService are set before the service starts.
                VideoService.url = mediaItem.url;
                VideoService.streamName = mediaItem.title;
                ContextCompat.startForegroundService(this, videoIntent);
            }
            // Makes the next onResume ask the service for its position instead of resuming from
            // preferences.
            isAppBackgrounded = true;
            serviceIsPlaying = true;
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("Vid_Debug","Came in OnStop");

        /* check whether the user has abandoned the preroll prior to it finishing naturally,
           and if so, report this discard to adobe.  We can't rely on the IMA-sdk raised
           events to determine this.  */
        if(imaController != null && !imaController.adFinishedPlaying && !imaController.adClickedAndNotResumed) {
            imaController.registerAnalyticsAction(AnalyticsAction.ActionType.AD_PREROLL_ABORT);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("Vid_Debug","Came in OnDestroy");

        // Keeps the last position in the shared static after the activity goes away.
        if(imaController != null)
            positionRightNow = imaController.getCurrentPosition();
        // Cancels a pending preroll config fetch, so its callbacks do not run setup on a destroyed
        // activity.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        // In background mode, the service is stopped and both RxBus registrations made in
        // setupVideoService are released.
        if(playInBackground) {
            Intent stopVideoService = new Intent(this, VideoService.class);
            stopService(stopVideoService);

            if(!positionSub.isUnsubscribed()) {
                positionSub.unsubscribe();
            }


            if(!durationSub.isUnsubscribed()) {
                durationSub.unsubscribe();

            }

        }

        stopReportThread();
        AdobeManager.trackHeartbeatVideoUnload();
        // Restores page view recording, which onCreate turned off for inline launches.
        shouldRecordPageView = true;  //end video pageview
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(imaController != null){
            Log.d("Vid_Debug","Came in onSaveInstanceState and put "+imaController.getCurrentPosition());
            // Read back in onCreate into positionRightNow.
            outState.putInt("CURRENT_POSITION", imaController.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Forces portrait after back only on API level 27.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPlay() {
        DLog.v("ImaLifecycle", "PlayerCallback.onPlay called for activity");
    }

    @Override
    public void onPrepared() {
        DLog.v("ImaLifecycle", "PlayerCallback.onPrepared called for activity");

        /*
        all this to reposition the video in-case of any events raised while prerolling
        and when the preroll isn't being shown yet. */
        if(imaController.adFinishedPlaying) {
            videoView.seekTo(PreferenceManager.getDefaultSharedPreferences(this).getInt(buildKey(), 0));
            if(isLiveStream) {
                AdobeManager.trackHeartbeatVideoLoadLive(this.getAnalyticsMajorString(), mediaItem.title, mediaItem.adobeAnalyticsId, -1.0d, mediaItem.publisher);
            }else {
                AdobeManager.trackHeartbeatVideoLoad(this.getAnalyticsMajorString(), mediaItem.title, mediaItem.adobeAnalyticsId, videoView.getDuration(), mediaItem.publisher);
            }
        }

        postHideSpinner();
    }

    @Override
    public void onCompleted() {
        DLog.v("ImaLifecycle", "PlayerCallback.onCompleted called for activity");
    }

    @Override
    public void onError() {
        DLog.v("ImaLifecycle", "PlayerCallback.onError called for activity");
        // Errors also hide the spinner, so it does not keep spinning over a failed load.
        postHideSpinner();
    }

    @Override
    public void onContentComplete() {
        DLog.v("ImaLifecycle", "onContentComplete() called for activity, finish()ing");

        DLog.v("VIDEO_TRACKING", "REPORT END");
        String e_watched = String.valueOf((new Date().getTime() - startTime) / 1000);

        AdobeManager.trackHeartbeatVideoComplete();
        registerAnalyticsAction(AnalyticsAction.ActionType.VOD_100);
        // Resets the timer, and the contentComplete flag makes the onPause that follows finish()
        // store 0 as the resume position.
        startTime = new Date().getTime();
        contentComplete = true;


        /*inline video management*/
        if(isCalledFromInlinePlayer) {
            // The application keeps inline page views in a map keyed by item id. Completing the
            // video ends that page view and removes its entry.
            if(NBAMobileApplication.inlineVideosViewed != null && NBAMobileApplication.inlineVideosViewed.containsKey(mediaItem.id)) {
                AnalyticsManager.endPageView(NBAMobileApplication.inlineVideosViewed.get(mediaItem.id));
                NBAMobileApplication.inlineVideosViewed.remove(mediaItem.id);
                DLog.v("INLINE_VIDEO","Pageview ended");

            }
        }

        // The activity is removed from the navigation stack and set to portrait before it
        // finishes.
        NavigationManager.removeActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
    }


    /**
     * The null checks cover calls made before setup has found the spinner views.
     */
    protected void showSpinner() {
        if (spinnerFrame != null && spinner != null) {
            spinnerFrame.setVisibility(View.VISIBLE);
            spinner.startAnimation();
        }
    }

    protected void hideSpinner() {
        if (spinnerFrame != null && spinner != null) {
            spinnerFrame.setVisibility(View.GONE);
            spinner.stopAnimation();
        }
    }

    /**
     * The post variants run the spinner change on the UI thread, for callbacks that may arrive on
     * another thread.
     */
    protected void postShowSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSpinner();
            }
        });
    }

    protected void postHideSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSpinner();
            }
        });
    }

    @Override
    public String getAnalyticsMajorString() {
        return analyticsMajorRes;
    }

    @Override
    public String getAnalyticsMinorString() {
        return analyticsMinorRes;
    }

    @Override
    protected String getAdobePageDetail() {
        return video_title;
    }
    protected void registerAnalyticsAction(AnalyticsAction.ActionType type) {
        // Without an analytics session the action is dropped.
        if (AnalyticsManager.hasCurrentSession()) {
            AnalyticsAction action = AnalyticsManager.currentSession.getEvent(type, analyticsMajorRes, analyticsMinorRes, null, null);
            AnalyticsManager.registerAction(action);
        }
    }

    @Override
    public void onAdComplete() {
        DLog.v("VIDEO_TRACKING", "REPORT START");
    }

    private void startReportThread() {
        // Replaces a running reporter, so at most one thread polls at a time.
        if(reportThread != null)
            stopReportThread();

        // Inline plays do not advance the preroll counter, so they never bring the next preroll
        // closer.
        if(!isCalledFromInlinePlayer) {
            incrementPlaysSinceAd();
        }

        reportThread = new ProgressReportingThread();
        reportThread.start();
    }

    private void stopReportThread() {
        if(reportThread != null) {
            // The thread returns when the interrupt arrives during its sleep.
            reportThread.interrupt();
            reportThread = null;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        // The first completed seek, the one from onPrepared, records the load, starts playback and
        // begins analytics. Every later seek re-enables reporting and records the end of the seek.
        if(initialSeek) {
            //run once first seek position is loaded
            AdobeManager.trackHeartbeatVideoLoad(this.analyticsMajorRes, mediaItem.title, mediaItem.adobeAnalyticsId, videoView.getDuration(), mediaItem.publisher);
            videoView.play();
            initialSeek = false;
            videoPlaybackAction();
        } else {
            if (reportThread != null) {
                reportThread.onSeekComplete();
            }
            AdobeManager.trackHeartbeatVideoSeekEnd();
        }
    }


    public void videoPlaybackAction() {

        if (!isCalledFromInlinePlayer) {
            AdobeManager.trackHeartbeatVideoPlay();
            registerAnalyticsAction(AnalyticsAction.ActionType.VOD_BEGIN);
        }


        // From here on, onPause may hand playback to the background service.
        adComplete = true;

        //creating text view to add cast button
        if (Config.CHROMECAST_ENABLED) {
            TextView castButton = new TextView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            castButton.setLayoutParams(params);
            castButton.setBackgroundColor(this.getResources().getColor(android.R.color.black));
            castButton.setTextColor(this.getResources().getColor(android.R.color.white));
            castButton.setTextSize(20);
            String chromeCastText = this.getResources().getString(R.string.chromecast_button_text);
            castButton.setText(chromeCastText);
            castButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImaVideoPlayerActivity.this, LocalPlayerActivity.class);
                    intent.putExtra(LocalPlayerActivity.EXTRA_MEDIA_ITEM, mediaItem);
                    intent.putExtra(LocalPlayerActivity.EXTRA_MAJOR_RES, analyticsMajorRes);
                    intent.putExtra(LocalPlayerActivity.EXTRA_MINOR_RES, analyticsMinorRes);
                    ImaVideoPlayerActivity.this.startActivity(intent);
                    ImaVideoPlayerActivity.this.finish();
                }
            });
            adContainer.addView(castButton);
        }
        // Starting the reporter also counts this play toward the preroll frequency.
        startReportThread();
        startTime = new Date().getTime();

    }

    private AnalyticsAction.ActionType getActionTypeFromPercent(int percent) {

        // Only 25, 50 and 75 have their own types. Any other value maps to VOD_BEGIN, but the
        // reporter never passes 100, because it requires a percentage above the threshold and
        // below 100.
        switch(percent) {
            case 25: return AnalyticsAction.ActionType.VOD_25;
            case 50: return AnalyticsAction.ActionType.VOD_50;
            case 75: return AnalyticsAction.ActionType.VOD_75;
        }

        return AnalyticsAction.ActionType.VOD_BEGIN;
    }

    public int getPlaysSinceAd() {

        // Reads the persisted count when configured, otherwise the static counter. The two can
        // differ, because the static one resets with the process.
        if(PREROLL_CONFIG.persist_counter) {
            SharedPreferences prefs = this.getSharedPreferences(PREROLL_CONFIG_PREF_FILE, Context.MODE_PRIVATE);
            return prefs.getInt(PREROLL_VIDEO_PLAYS_VALUE,0);
        }
        return PLAYS_SINCE_AD;
    }

    public void incrementPlaysSinceAd() {
        // The static counter always increases. The persisted one is read and written back plus
        // one, with commit writing it synchronously.
        PLAYS_SINCE_AD++;
        if(PREROLL_CONFIG.persist_counter) {
            int previous = getPlaysSinceAd();
            SharedPreferences prefs = this.getSharedPreferences(PREROLL_CONFIG_PREF_FILE, Context.MODE_PRIVATE);

            prefs.edit().putInt(PREROLL_VIDEO_PLAYS_VALUE, previous+1).commit();
        }
    }
    @Override
    public Object getAnalyticsExtraDataObject() {
        return mediaItem;
    }

    /**
     * Inner thread that reads the activity's fields directly. It polls every 500 ms until
     * interrupted or until the video view is gone.
     */
    public class ProgressReportingThread extends Thread {
        static final long updatePeriodMillis = 500;
        /**
         * Records which thresholds have already been reported, so each of 25, 50 and 75 is
         * reported at most once per thread.
         */
        private HashMap<Integer, Boolean> reportMap;
        private double current_percent;
        private int next_report_percent = 25;
        private int progress_report_increment = 25;
        private boolean report = true;

        /**
         * Called from the activity after a user seek. It re-enables reporting and updates the
         * heartbeat with the new position.
         */
        public void onSeekComplete() {
            report = true;
            AdobeManager.updateHeartbeatPlaybackTime(videoView.getCurrentPosition());
        }

        @Override
        public void run() {
            DLog.v("VIDEO_TRACKING", "ProgressReportingThread started");

            reportMap = new HashMap<Integer, Boolean>();

            while (true) {

                // In background mode, the thread asks the service for position and duration, then
                // sleeps 500 ms so the replies can update positionRightNow and duration before the
                // percentage is computed.
                if(playInBackground && serviceIsPlaying){
                    RxBus.getInstance().post(new VideoServiceCurrentPositionRequestEvent());
                    RxBus.getInstance().post(new VideoServiceDurationRequestEvent());
                    try {
                        sleep(updatePeriodMillis);
                    } catch (InterruptedException e) {
                        // execution of this method ends on the interruption
                        return;
                    }

                    try {

                        // Floating-point division does not throw on a duration of 0. It gives
                        // Infinity or NaN, both of which fail the below-100 test, so nothing is
                        // reported.
                        current_percent = ((double) ImaVideoPlayerActivity.positionRightNow) / ((double) duration) * 100.0;
                    } catch (Exception e) {
                        DLog.v("VIDEO_TRACKING", "EXCEPTION caught in ProgressReportingThread");
                        e.printStackTrace();
                    }

                    DLog.v("VIDEO_TRACKING", "Reporting thread setData: Is playing: " + serviceIsPlaying + " current progress: " + current_percent + " next setData: " + next_report_percent);

                    // For example, a duration of 200000 and a position of 60000 give 30 percent.
                    // That is above 25, so VOD_25 is reported and the next threshold becomes 50.
                    // Only one threshold moves per tick, so a jump to 80 percent reports 25, 50
                    // and 75 on three successive ticks.
                    if (report && (current_percent > next_report_percent && current_percent < 100.0)) {
                        if(!reportMap.containsKey(next_report_percent)) {
                            DLog.v("VIDEO_TRACKING", "REPORT " + next_report_percent);
                            String e_watched = String.valueOf((new Date().getTime() - startTime) / 1000);

                            registerAnalyticsAction(getActionTypeFromPercent(next_report_percent));
                            reportMap.put(next_report_percent, true);
                        }

                        next_report_percent += progress_report_increment;
                        startTime = new Date().getTime();
                    }

                    AdobeManager.updateHeartbeatPlaybackTime(positionRightNow);

                } else {


                    // Ends the thread if the view was never set. It is checked again after the
                    // sleep.
                    if(videoView == null) {
                        return;
                    }
                    try {
                        sleep(updatePeriodMillis);
                    } catch (InterruptedException e) {
                        // execution of this method ends on the interruption
                        return;
                    }

                    if(videoView == null)
                        break;
                    boolean playing = false;
                    try {
                        // getDuration returning 0 leads to the same Infinity or NaN case as in
                        // background mode, so nothing is reported.
                        current_percent = ((double)videoView.getCurrentPosition()) / ((double)videoView.getDuration()) * 100.0;
                        playing = videoView.isPlaying();
                    } catch (Exception e) {
                        DLog.v("VIDEO_TRACKING", "EXCEPTION caught in ProgressReportingThread");
                        e.printStackTrace();
                    }

                    DLog.v("VIDEO_TRACKING", "Reporting thread setData: Is playing: " + playing + " current progress: " + current_percent + " next setData: " + next_report_percent);

                    // In foreground mode, thresholds are counted only while the view reports that
                    // it is playing. The heartbeat position below updates on every tick
                    // regardless.
                    if (playing && report) {
                        if (current_percent > next_report_percent && current_percent < 100.0) {

                            if (!reportMap.containsKey(next_report_percent)) {
                                DLog.v("VIDEO_TRACKING", "REPORT " + next_report_percent);
                                String e_watched = String.valueOf((new Date().getTime() - startTime) / 1000);

                                registerAnalyticsAction(getActionTypeFromPercent(next_report_percent));
                                reportMap.put(next_report_percent, true);
                            }
                            next_report_percent += progress_report_increment;
                            startTime = new Date().getTime();

                        }
                    }
                AdobeManager.updateHeartbeatPlaybackTime(videoView.getCurrentPosition());
                }
            }
        }

    }

    private String buildKey() {
        // The title and the item id are concatenated into the resume-position key, so "Recap" with
        // id "42" gives "Recap42". An empty title leaves the id alone.
        return video_title + mediaItem.id;
    }

    private void followRedirects(String url)  {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        RxAsyncNetworkTask task = new RxAsyncNetworkTask(request);
        // The final URL comes from response.request(), the request that produced the response,
        // which may differ from the original if redirects were followed. An unsuccessful response
        // neither initialises the player nor shows an error. A network failure shows the generic
        // error popup.
        task.execute(new RxAsyncNetworkTask.Callback() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    mediaItem.url = response.request().url().toString();
                    initVideoPlayer();
                }
            }

            @Override
            public void onFailure(IOException e) {
                Popup.popup(ImaVideoPlayerActivity.this, getResources().getString(R.string.generic_error_title), getResources().getString(R.string.generic_error_message));
            }
        });
    }

    private boolean radioServiceIsRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services for one whose class name matches. The same pattern is
        // repeated for the podcast and video services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RadioService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean podcastServiceIsRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PodcastService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    private boolean videoServiceIsRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (VideoService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public HashMap<String, String> getLoadedAdobeExtraVars() {
        // Supplies no extra variables.
        return null;
    }
}
