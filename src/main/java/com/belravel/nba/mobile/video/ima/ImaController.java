package com.belravel.nba.mobile.video.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

/**
 * Runs the IMA preroll in the ad container (the SDK plays the ad itself), then the content in the
 * ImaVideoView. The ad tag URL comes from the ad data; with none, or on any ad error, or when the
 * ad server gives no answer in time, the content starts at once. Once the content is prepared it
 * is seeked to where the view stands, and the completed seek is what starts playback.
 */
public class ImaController implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    /** No answer from the ad server within this time counts as "no ad". */
    static final long AD_LOAD_TIMEOUT_MS = 10000;

    /**
     * True whenever no ad is running: before any ad, when the preroll is skipped, and after it.
     */
    public boolean adFinishedPlaying = true;
    /** The ad was clicked and has not resumed since (the user is on the advertiser's page). */
    public boolean adClickedAndNotResumed;

    private final Context context;
    private final ImaVideoView videoView;
    private final ViewGroup adContainer;
    private final boolean isLive;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String analyticsMajor;
    private String analyticsMinor;
    private String contentUrl;
    private String contentMimeType;
    private Bundle adData = new Bundle();
    private ImaVideoPlayer.OnContentCompleteListener onContentCompleteListener;
    private ImaVideoPlayer.OnAdCompleteListener onAdCompleteListener;

    private AdsLoader adsLoader;
    private AdsManager adsManager;

    private final Runnable adTimeout = new Runnable() {
        @Override
        public void run() {
            DLog.v("ImaController", "no answer from the ad server");
            resumeContent();
        }
    };

    public ImaController(Context context, ImaVideoView videoView, ViewGroup adContainer, boolean isLive) {
        this.context = context;
        this.videoView = videoView;
        this.adContainer = adContainer;
        this.isLive = isLive;
        videoView.addPlayerCallback(new VideoPlayerInterface.PlayerCallback() {
            @Override
            public void onPrepared() {
                if (adFinishedPlaying) {
                    ImaController.this.videoView.seekTo(ImaController.this.videoView.getCurrentPosition());
                }
            }

            @Override
            public void onCompleted() {
                if (!adFinishedPlaying) return;
                if (adsLoader != null) adsLoader.contentComplete();
                if (onContentCompleteListener != null) onContentCompleteListener.onContentComplete();
            }
        });
    }

    public void setAnalyticsData(String major, String minor) {
        analyticsMajor = major;
        analyticsMinor = minor;
    }

    public void setOnContentCompleteListener(ImaVideoPlayer.OnContentCompleteListener listener) {
        onContentCompleteListener = listener;
    }

    public void setOnAdCompleteListener(ImaVideoPlayer.OnAdCompleteListener listener) {
        onAdCompleteListener = listener;
    }

    public void setContentVideo(String url, String mimeType) {
        contentUrl = url;
        contentMimeType = mimeType;
    }

    /** Keys: "ad unit id", "ad size", "channel", "ad tag url". */
    public void setAdData(Bundle adData) {
        this.adData = adData;
    }

    /** Requests the preroll; the content follows it. */
    public void play() {
        String adTagUrl = adData.getString("ad tag url");
        if (TextUtils.isEmpty(adTagUrl)) {
            resumeContent();
            return;
        }
        adFinishedPlaying = false;
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        AdDisplayContainer container = ImaSdkFactory.createAdDisplayContainer(adContainer, ImaSdkFactory.createSdkOwnedPlayer(context, adContainer));
        adsLoader = factory.createAdsLoader(context, factory.createImaSdkSettings(), container);
        adsLoader.addAdsLoadedListener(this);
        adsLoader.addAdErrorListener(this);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setContentProgressProvider(() -> isLive || videoView.getDuration() <= 0 ? VideoProgressUpdate.VIDEO_TIME_NOT_READY
                : new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration()));
        adsLoader.requestAds(request);
        handler.postDelayed(adTimeout, AD_LOAD_TIMEOUT_MS);
    }

    /** Resumes the ad if one runs, otherwise the content at the given position (ms). */
    public void resume(int positionMs) {
        if (!adFinishedPlaying && adsManager != null) {
            adsManager.resume();
            return;
        }
        videoView.seekTo(positionMs);
        videoView.play();
    }

    public void pause() {
        if (!adFinishedPlaying && adsManager != null) {
            adsManager.pause();
        } else {
            videoView.pause();
        }
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void registerAnalyticsAction(AnalyticsAction.ActionType type) {
        if (AnalyticsManager.hasCurrentSession()) {
            AnalyticsManager.registerAction(AnalyticsManager.currentSession.getEvent(type, analyticsMajor, analyticsMinor, null, null));
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        handler.removeCallbacks(adTimeout);
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        DLog.v("ImaController", "ad error: " + event.getError());
        resumeContent();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        switch (event.getType()) {
            case LOADED:
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                adFinishedPlaying = false;
                videoView.pause();
                break;
            case CLICKED:
                adClickedAndNotResumed = true;
                break;
            case RESUMED:
                adClickedAndNotResumed = false;
                break;
            case CONTENT_RESUME_REQUESTED:
                resumeContent();
                break;
            case ALL_ADS_COMPLETED:
                adsManager.destroy();
                adsManager = null;
                break;
            default:
                break;
        }
    }

    /** Ends the ad break (once) and loads the content. */
    private void resumeContent() {
        handler.removeCallbacks(adTimeout);
        boolean adBreakOpen = !adFinishedPlaying || adsLoader == null;
        adFinishedPlaying = true;
        adClickedAndNotResumed = false;
        if (!adBreakOpen) return;
        if (contentUrl != null) {
            videoView.setVideoURI(Uri.parse(contentUrl), contentMimeType == null ? "" : contentMimeType);
        }
        if (onAdCompleteListener != null) onAdCompleteListener.onAdComplete();
    }
}
