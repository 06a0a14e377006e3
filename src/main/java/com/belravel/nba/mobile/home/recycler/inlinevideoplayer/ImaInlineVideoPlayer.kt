/*
 * Drives a single inline video at a time through shared singleton state. A caller chains init,
 * setVideoView, setVideoViewContainer and the behavior setters, then calls
 * loadPrerollConfigAndPlay. That call fetches the preroll config, and play either gives the
 * content URI to the view or lets ImaController run an ad first. The view's ready callback builds
 * that controller, and the first completed seek starts playback and a ProgressReportingThread.
 * startVideoService and resumeInlinePlayback move playback to VideoService and back over RxBus,
 * and stopVideoPlayBackAndReleaseResources saves the resume position and clears the state.
 */
package com.belravel.nba.mobile.home.recycler.inlinevideoplayer

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.belravel.common.android.ads.AdService
import com.belravel.common.android.ads.PrerollConfig
import com.belravel.common.android.analytics.AdobeManager
import com.belravel.common.android.analytics.AnalyticsAction
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.radio.RadioService
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.media.audio.PodcastService
import com.belravel.nba.mobile.media.dockedplayer.DockedMediaPlayer
import com.belravel.nba.mobile.rewards.LoyaltyManager
import com.belravel.nba.mobile.video.VideoService
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionRequestEvent
import com.belravel.nba.mobile.video.events.VideoServiceDurationRequestEvent
import com.belravel.nba.mobile.video.events.VideoServiceDurationSentEvent
import com.belravel.nba.mobile.video.events.VideoServicePlayEvent
import com.belravel.nba.mobile.video.ima.ImaController
import com.belravel.nba.mobile.video.ima.ImaVideoPlayer
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity
import com.belravel.nba.mobile.video.ima.ImaVideoView
import com.belravel.nba.mobile.video.ima.VideoPlayerInterface
import com.belravel.nba.mobileapp.R

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object ImaInlineVideoPlayer {

    /**
     * Set by startVideoService and cleared by resumeInlinePlayback. While it is true,
     * ProgressReportingThread takes progress from bus replies and
     * ImaVideoPlayerActivity.positionRightNow instead of from the view.
     */
    var videoServiceIsPlaying = false
    internal const val TAG = "IMAInlineVideoPlayer"
    /**
     * mediaItem and context are set by init and nulled by stopVideoPlayBackAndReleaseResources, so
     * the methods that force them with !! only work between those two calls.
     */
    internal var mediaItem: MediaItem? = null
    internal var context: Context? = null
    /**
     * Nullable but invoked with !!, so it must be set before the view reports that it is
     * initialized or playing.
     */
    internal var hideSpinnerAction: (() -> Unit)? = null
    /**
     * The lateinit actions must be set through their setters before any method that invokes them,
     * or Kotlin throws on first access. showSpinnerAction is needed by loadPrerollConfigAndPlay,
     * showFullScreenToggleAction by the first seek, and the other two by
     * stopVideoPlayBackAndReleaseResources.
     */
    private lateinit var onPauseAction: () -> Unit
    internal lateinit var showFullScreenToggleAction: () -> Unit
    private lateinit var hideFullScreenToggleAction: () -> Unit
    private var subscription: Subscription? = null
    /**
     * Assigned only in init, so stopVideoPlayBackAndReleaseResources needs init to have run first.
     */
    private lateinit var durationSubscription: Subscription
    private var isPlaying = false
    /**
     * Latest duration from VideoServiceDurationSentEvent. The report thread divides by it while
     * the video service plays.
     */
    private var duration = 0
    private lateinit var showSpinnerAction: () -> Unit
    /**
     * True until the first seek completes, so that completion starts playback instead of counting
     * as a user seek. init resets it for each new item.
     */
    internal var initialSeek = true
    internal val cookieMap = HashMap<String, String>()
    internal var imaVideoView: ImaVideoView? = null
    internal var imaController: ImaController? = null
    /**
     * Filled by loadPrerollConfigAndPlay, with a default PrerollConfig on error or on an empty
     * result. play, getPlaysSinceAd and incrementPlaysSinceAd all require it.
     */
    internal var prerollConfig: PrerollConfig? = null
    private var imaVideoViewContainer: ViewGroup? = null
    /**
     * Only one progress thread is kept, because startReportThread interrupts any previous one.
     */
    private var reportThread: ProgressReportingThread? = null

    /**
     * Runs when the ad finishes. configureVideoView adds a fresh callback and seek listener, then
     * the content URI replaces the ad in the same view.
     */
    private val onAdCompleteAction: () -> Unit = {
        DLog.v(TAG, "onAdComplete player called")
        configureVideoView()
        imaVideoView!!.setVideoURI(Uri.parse(mediaItem!!.url), mediaItem!!.mimeType)
    }

    @Throws(IOException::class)
    private fun followRedirects(callBack: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            callBack.invoke()
        }
    }

    /**
     * If an earlier item is still playing, it is stopped first, which saves its resume position.
     * Stopping a running VideoService here also ends any playback that startVideoService handed
     * off.
     */
    fun init(mediaItem: MediaItem, context: Context): ImaInlineVideoPlayer {
        if (isPlaying)
            stopVideoPlayBackAndReleaseResources(false)

        // the service checks below read the stored context
        this.context = context

        DockedMediaPlayer.suspendDockedPlayer()
        if (radioServiceIsRunning()) context.stopService(
            Intent(
                context,
                RadioService::class.java
            )
        )

        if (videoServiceIsRunning()) context.stopService(
            Intent(
                context,
                VideoService::class.java
            )
        )

        if (podcastServiceIsRunning()) context.stopService(
            Intent(
                context,
                PodcastService::class.java
            )
        )

        // Keeps duration current for the report thread. It is unsubscribed in
        // stopVideoPlayBackAndReleaseResources.
        durationSubscription = RxBus.getInstance()
            .register(VideoServiceDurationSentEvent::class.java) { duration = it.duration }

        this.mediaItem = mediaItem
        this.context = context
        initialSeek = true
        return this
    }

    fun setVideoView(imaVideoView: ImaVideoView): ImaInlineVideoPlayer {
        this.imaVideoView = imaVideoView
        configureVideoView()
        return this
    }

    fun setVideoViewContainer(imaVideoViewContainer: ViewGroup): ImaInlineVideoPlayer {
        this.imaVideoViewContainer = imaVideoViewContainer
        return this
    }

    /**
     * Called from the view's ready callback, so context, view and mediaItem must already be set.
     * When the content completes, everything is released as finished, which resets the stored
     * resume position to zero.
     */
    fun initImaController(): ImaInlineVideoPlayer {
        imaController = ImaController(context, imaVideoView, imaVideoView, mediaItem!!.live_event)
        imaController?.setAnalyticsData(mediaItem?.resourceMajor, mediaItem?.resourceMinor)
        imaController?.setOnContentCompleteListener(object : ImaVideoPlayer.OnContentCompleteListener {
            override fun onContentComplete() {
                stopVideoPlayBackAndReleaseResources(true)
            }
        })
        imaController?.setOnAdCompleteListener {onAdCompleteAction.invoke()}
        imaController?.setContentVideo(mediaItem?.url, mediaItem!!.mimeType)
        return this
    }

    fun setOnPauseBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        this.onPauseAction = behavior
        return this
    }

    fun setShowSpinnerBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        this.showSpinnerAction = behavior
        return this
    }

    fun setHideSpinnerBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        this.hideSpinnerAction = behavior
        return this
    }

    fun setShowFullScreenToggleBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        this.showFullScreenToggleAction = behavior
        return this
    }

    fun setHideFullScreenToggleBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        this.hideFullScreenToggleAction = behavior
        return this
    }

    fun configureVideoView() {
        // Called from setVideoView and again from onAdCompleteAction after an ad.
        imaVideoView?.addPlayerCallback(object: VideoPlayerInterface.PlayerCallback {
            override fun onVideoViewInitialized(player: MediaPlayer?) {
                DLog.v(TAG, "VideoView initialized")
                hideSpinnerAction!!.invoke()

                // The controller is created here, once the view is ready, not in the setup chain.
                initImaController()
            }

            // The spinner goes once the video plays.
            override fun onPlay() = hideSpinnerAction!!.invoke()
        })

        imaVideoView?.onSeekCompleteListener = MediaPlayer.OnSeekCompleteListener {
            DLog.v(TAG, "Seek complete")
            // The first completion follows the seek to the resume position and starts playback. It
            // then sends VOD_BEGIN and starts the report thread, which also counts this play
            // toward the preroll interval.
            if (initialSeek) {
                imaVideoView?.play()
                initialSeek = false

                showFullScreenToggleAction.invoke()

                registerAnalyticsAction(AnalyticsAction.ActionType.VOD_BEGIN)
                startReportThread()

            } else {
                reportThread?.onSeekComplete()
                AdobeManager.trackHeartbeatVideoSeekEnd()
            }
        }

    }

    /**
     * Does nothing until prerollConfig is set.
     */
    fun play() {
        prerollConfig?.let {
            registerLoyaltyAnalytics()

            val analyticsData = Bundle().also {
                it.putString("ad unit id", prerollConfig?.ad_unit_id)
                it.putString("ad size", prerollConfig?.size)
                it.putString("channel", mediaItem?.ad_channel)
                it.putString("ad tag url", mediaItem?.ad_tag_url)
            }
            var channelInterval : Int? = 0

            // The per-channel interval is used when the map holds the item's channel; otherwise
            // default_interval is used. The result can be null, and a null interval always takes
            // the ad branch below.
            channelInterval = if (prerollConfig!!.channel_interval != null) {
                val map = prerollConfig!!.channel_interval
                if (map.containsKey(mediaItem?.ad_channel)) map[mediaItem?.ad_channel] else prerollConfig!!.default_interval
            } else {
                prerollConfig!!.default_interval
            }

            DLog.v("Preroll", "Channel = " + prerollConfig!!.persist_counter + " -- " + ImaInlineVideoPlayer.getPlaysSinceAd())
            DLog.v("Preroll", "Channel = " + mediaItem?.ad_channel + " " +
                    "with interval " + channelInterval)
            // Content plays without an ad when the interval is 0 (tested first, so the modulo
            // never divides by zero), or when a persisted count is below initial_grace_period. It
            // also plays without an ad when the count is not a multiple of the interval, except
            // that a persisted count equal to the grace period gets an ad. Example: with interval
            // 3 and no persistence, counts 4 and 5 skip the ad and 6 plays one. With persistence
            // and grace 2, counts 0 and 1 skip the ad and 2 plays one.
            if (channelInterval != null && (channelInterval == 0 ||
                prerollConfig!!.persist_counter && ImaInlineVideoPlayer.getPlaysSinceAd() < prerollConfig!!.initial_grace_period ||
                (!prerollConfig!!.persist_counter || ImaInlineVideoPlayer.getPlaysSinceAd() != prerollConfig!!.initial_grace_period) &&
                ImaInlineVideoPlayer.getPlaysSinceAd() % channelInterval != 0)) {
                imaVideoView?.setVideoURI(Uri.parse(mediaItem!!.url), mediaItem!!.mimeType)
            } else {
                // Ad path: the controller plays the preroll, and onAdCompleteAction then loads the
                // content.
                imaController?.setAdData(analyticsData)
                imaController?.play()
            }
        }
    }

    /**
     * isPlaying is set before the config arrives, so an init in the meantime stops this item. The
     * config is fetched on an IO thread and delivered on the main thread. play runs from
     * onComplete or onError, never from onNext.
     */
    fun loadPrerollConfigAndPlay() {
        showSpinnerAction.invoke()
        isPlaying = true

        subscription = AdService.getPrerollConfigObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ prerollConfig = it }, {
                DLog.v(TAG, "onError action called for preroll")
                prerollConfig = PrerollConfig()
                play()

            }, {
                DLog.v(TAG, "onComplete action called for preroll")
                // An observable that completes without emitting still gets a default config, so
                // play finds one.
                if (prerollConfig == null) {
                    prerollConfig = PrerollConfig()
                }
                play()
            })
    }

    /**
     * The resume position is saved under buildKey before mediaItem and context are cleared,
     * because the key and the preferences both need them. It saves zero when playback finished, or
     * the controller position when that is above zero; otherwise it writes nothing and leaves any
     * older value. Example: stopping at 42000 stores 42000 for that item.
     */
    fun stopVideoPlayBackAndReleaseResources(isVideoPlaybackComplete: Boolean) {
        DLog.v(TAG, "On destroy called for ImaInlineVideoPlayer +" + mediaItem?.id)
        imaController?.let {
            if (isVideoPlaybackComplete) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(buildKey(), 0).apply()
            } else {
                if (imaController!!.currentPosition > 0) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt(buildKey(), imaController!!.currentPosition).apply()
                }
            }
        }

        hideFullScreenToggleAction.invoke()
        onPauseAction.invoke()
        imaController?.let {
            // An abort is reported only when the ad neither finished nor was clicked and left
            // unresumed.
            if (!it.adFinishedPlaying && !it.adClickedAndNotResumed) {
                it.registerAnalyticsAction(AnalyticsAction.ActionType.AD_PREROLL_ABORT)
            }
        }
        stopReportThread()
        AdobeManager.trackHeartbeatVideoUnload()
        imaController?.pause()
        imaVideoView?.stopPlayback()
        // Cancels a pending preroll fetch, so play cannot run after release.
        subscription?.unsubscribe()

        imaVideoView = null
        imaController = null
        imaVideoViewContainer = null

        context = null
        mediaItem = null
        isPlaying = false

        if (!durationSubscription.isUnsubscribed) {
            durationSubscription.unsubscribe()
        }
    }

    fun isPlaying() = isPlaying

    val playingMediaItemId get() = mediaItem?.id

    /**
     * A persisted count lives in a private preferences file and survives restarts. Otherwise the
     * static counter shared with ImaVideoPlayerActivity is used. Both paths need prerollConfig,
     * and the persisted one also needs context.
     */
    fun getPlaysSinceAd() : Int  {
        return if (prerollConfig!!.persist_counter) {
            val prefs = context?.getSharedPreferences("Video player preroll config pref file ", Context.MODE_PRIVATE)
            prefs!!.getInt("Video player preroll played count", 0)
        } else {
            ImaVideoPlayerActivity.PLAYS_SINCE_AD
        }
    }

    /**
     * The static counter always increases. With persistence, the stored value is read and written
     * back plus one using commit, which writes synchronously.
     */
    fun incrementPlaysSinceAd() {
        ImaVideoPlayerActivity.PLAYS_SINCE_AD++
        if (prerollConfig!!.persist_counter) {
            val count = getPlaysSinceAd()
            val prefs = context?.getSharedPreferences("Video player preroll config pref file ", Context.MODE_PRIVATE)
            val edits = prefs!!.edit()
            edits.putInt("Video player preroll played count", count + 1).commit()
        }
    }

    /**
     * Resume-position key: the title followed by the id, so an item with title A and id 7 gets A7.
     */
    internal fun buildKey(): String {
        val key = StringBuilder()
        mediaItem?.let {
            key.append(mediaItem!!.title)
            key.append(mediaItem!!.id)
        }
        return key.toString()
    }

    /**
     * Sends nothing unless an analytics session exists. The event uses the inline-video resource
     * major and the item id as minor.
     */
    fun registerAnalyticsAction(type: AnalyticsAction.ActionType) {
        if (AnalyticsManager.hasCurrentSession()) {
            val session = AnalyticsManager.currentSession
            val resourceMajor = context!!.resources.getString(R.string.analytics_res_major_inline_video)
            val resourceMinor = mediaItem?.id
            val event = session.getEvent(type, resourceMajor, resourceMinor, null, null)
            AnalyticsManager.registerAction(event)
        }
    }

    /**
     * Each started thread counts one play toward the preroll interval.
     */
    internal fun startReportThread() {
        if (reportThread != null) {
            ImaInlineVideoPlayer.stopReportThread()
        }
        incrementPlaysSinceAd()
        reportThread = ProgressReportingThread()
        reportThread!!.start()
    }

    private fun stopReportThread() {
        if (reportThread != null) {
            reportThread!!.interrupt()
            reportThread = null
        }
    }

    /**
     * Polls playback every updatePeriodMillis and reports the 25, 50 and 75 percent milestones. It
     * reads the object's shared fields from its own thread, and it ends when the view is nulled or
     * the thread is interrupted.
     */
    class ProgressReportingThread : Thread() {
        private var current_percent: Double = 0.0
        /**
         * Next milestone to report. It advances by progress_report_increment each time it is
         * passed.
         */
        private var next_report_percent = 25
        private val progress_report_increment = 25
        private var report = true
        /**
         * Milestones already reported, so a value is not sent again.
         */
        private var reportMap: HashMap<Int, Boolean>? = null

        companion object {
            internal val updatePeriodMillis = 500L
        }

         /**
          * Called after a user seek. It turns reporting on and updates the heartbeat time from the
          * view's position.
          */
         fun onSeekComplete() {
             imaVideoView?.let {
                 report = true
                 AdobeManager.updateHeartbeatPlaybackTime(it.currentPosition)
             }
        }

        override fun run() {
            DLog.v(TAG, "ProgressReportingThread started")
            reportMap = HashMap()
            while (true) {
                // Service mode: asks VideoService for position and duration over the bus and waits
                // one period for the replies. Progress then comes from
                // ImaVideoPlayerActivity.positionRightNow and duration.
                if (videoServiceIsPlaying) {
                    RxBus.getInstance().post(VideoServiceCurrentPositionRequestEvent())
                    RxBus.getInstance().post(VideoServiceDurationRequestEvent())
                    try {
                        sleep(updatePeriodMillis)
                    } catch (ie: InterruptedException) {
                        break
                    }
                    try {
                        // This is a double division, so a zero duration gives infinity or NaN
                        // instead of throwing. Either value fails the tests below and reports
                        // nothing.
                        current_percent = (ImaVideoPlayerActivity.positionRightNow.toDouble() / duration) * 100
                    } catch (e: Exception) {
                        DLog.v("VIDEO_TRACKING", "EXCEPTION caught in ProgressReportingThread")
                        e.printStackTrace()
                    }
                    DLog.v("VIDEO_TRACKING", "Reporting thread setData: Is playing: " + videoServiceIsPlaying
                            + " current progress: " + current_percent + " next setData: " + next_report_percent)
                    if (report) {
                        // One milestone per tick: a jump from 10 to 80 percent reports 25, then
                        // 50, then 75 on three ticks in a row. The below-100 test means
                        // getActionTypeFromPercent only receives 25, 50 or 75.
                        if (current_percent > next_report_percent && current_percent < 100) {
                            if (!reportMap!!.containsKey(next_report_percent)) {
                                DLog.v(TAG, "REPORT $next_report_percent")
                                registerAnalyticsAction(getActionTypeFromPercent(next_report_percent))
                                reportMap!![next_report_percent] = true
                            }
                            next_report_percent += progress_report_increment
                        }
                    }
                    AdobeManager.updateHeartbeatPlaybackTime(ImaVideoPlayerActivity.positionRightNow)
                } else {
                    // Inline mode: a nulled view means the player was released, so the thread
                    // ends. The view is checked again after the sleep because release can happen
                    // in the meantime.
                    if (imaVideoView == null) {
                        break
                    }
                    try {
                        sleep(updatePeriodMillis)
                    } catch (ie: InterruptedException) {
                        break
                    }
                    if (imaVideoView == null) {
                        break
                    }

                    // Reads the view's own state, not the object's isPlaying field, so paused
                    // playback reports no milestones.
                    var isPlaying = false
                    try {
                        current_percent =
                            imaVideoView!!.currentPosition.toDouble() / imaVideoView!!.duration * 100
                        isPlaying =  imaVideoView!!.isPlaying
                    } catch (e: Exception) {
                        DLog.v(TAG, "EXCEPTION caught in ProgressReportingThread")
                        e.printStackTrace()
                    }
                    DLog.v(TAG, "Reporting thread setData: Is playing: " + isPlaying + " current progress: "
                            + current_percent + " next setData: " + next_report_percent)
                    if (isPlaying) {
                        if (report) {
                            if (current_percent > next_report_percent && current_percent < 100) {
                                if (!reportMap!!.containsKey(next_report_percent)) {
                                    DLog.v(TAG, "REPORT $next_report_percent")
                                    registerAnalyticsAction(getActionTypeFromPercent(next_report_percent))
                                    reportMap!![next_report_percent] = true
                                }
                                next_report_percent += progress_report_increment
                            }
                        }
                    }
                    // The main thread may have released the view since the check above.
                    imaVideoView?.let { AdobeManager.updateHeartbeatPlaybackTime(it.currentPosition) }

                }
            }
        }
    }

    /**
     * Any value other than 0, 25, 50 or 75 falls back to VOD_BEGIN.
     */
    private fun getActionTypeFromPercent(percent: Int) : AnalyticsAction.ActionType {
        when (percent) {
            0 -> return AnalyticsAction.ActionType.VOD_BEGIN
            25 -> return AnalyticsAction.ActionType.VOD_25
            50 -> return AnalyticsAction.ActionType.VOD_50
            75 -> return AnalyticsAction.ActionType.VOD_75
        }
        return AnalyticsAction.ActionType.VOD_BEGIN
    }

    /**
     * Matches the item's resourceMajor against four string resources and reports the matching
     * loyalty action. An item that matches none reports nothing. Called from play before the ad
     * decision.
     */
    private fun registerLoyaltyAnalytics() {
        context?.let { context ->
            val vodMajor = context.resources.getString(R.string.analytics_res_major_video_vod)
            val liveMediaMajor = context.resources.getString(R.string.analytics_res_major_live_media_video)
            val liveAngleMajor = context.getString(R.string.analytics_res_major_video_live_play)
            val replayMajor = context.getString(R.string.analytics_res_major_video_replay_play)

            mediaItem?.let {
                if (it.resourceMajor == vodMajor) {
                    LoyaltyManager.reportAction(
                        context,
                        LoyaltyManager.UserAction(
                            LoyaltyManager.UserActionType.PLAY_VIDEO,
                            it.title,
                            it.resourceMinor
                        )
                    )
                } else if (it.resourceMajor == liveMediaMajor) {
                    LoyaltyManager.reportAction(
                        context,
                        LoyaltyManager.UserAction(
                            LoyaltyManager.UserActionType.LIVE_MEDIA,
                            it.title,
                            it.resourceMinor
                        )
                    )
                } else if (it.resourceMajor == liveAngleMajor) {
                    LoyaltyManager.reportAction(
                        context,
                        LoyaltyManager.UserAction(
                            LoyaltyManager.UserActionType.LIVE_ANGLE,
                            it.title,
                            it.resourceMinor
                        )
                    )
                } else if (it.resourceMajor == replayMajor) {
                    LoyaltyManager.reportAction(
                        context,
                        LoyaltyManager.UserAction(
                            LoyaltyManager.UserActionType.WATCH_REPLAY,
                            it.title,
                            it.resourceMinor
                        )
                    )
                }
            }
        }
    }

    /**
     * Hands playback to VideoService at the controller's current position, so imaController must
     * exist. A running service gets a play event; otherwise the service's static url and
     * streamName are set and it starts in the foreground. The flag then switches the report thread
     * to bus-based progress.
     */
    fun startVideoService() {
        if (videoServiceIsRunning()) {
            RxBus.getInstance().post(VideoServicePlayEvent(imaController!!.currentPosition))
        } else {
            val newIntent = VideoService.getIntentToStartVideoService(context, mediaItem!!, mediaItem!!.resourceMajor, imaController!!.currentPosition)
            VideoService.url = mediaItem!!.url
            VideoService.streamName = mediaItem!!.title
            ContextCompat.startForegroundService(context!!, newIntent)
        }
        videoServiceIsPlaying = true
    }

    /**
     * Posts a position request over the bus only while a controller exists.
     */
    fun pauseVideoService() {
        if (imaController != null) {
            RxBus.getInstance().post(VideoServiceCurrentPositionRequestEvent())
        }
    }

    /**
     * Brings playback back from VideoService. The position is stored in
     * ImaVideoPlayerActivity.positionRightNow and under buildKey, the service is stopped, and the
     * controller resumes there. Without a controller only positionRightNow is updated, and the
     * last sticky bus event is removed in either case.
     */
    fun resumeInlinePlayback(position: Int) {
        ImaVideoPlayerActivity.positionRightNow = position
        imaController?.let {
            context!!.stopService(Intent(context, VideoService::class.java))
            videoServiceIsPlaying = false
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(buildKey(), ImaVideoPlayerActivity.positionRightNow).apply()
            imaController!!.resume(ImaVideoPlayerActivity.positionRightNow)
        }

        RxBus.getInstance().removeLastStickyEvent()
    }

     /**
      * Scans the running services by class name and returns false without a context. The three
      * service checks differ only in the class they compare.
      */
     private fun radioServiceIsRunning(): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        manager?.let {
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (RadioService::class.java.name == service.service.className) {
                    return true
                }
            }
        }
        return false
    }

    private fun podcastServiceIsRunning(): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        manager?.let {
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (PodcastService::class.java.name == service.service.className) {
                    return true
                }
            }
        }

        return false
    }

    private fun videoServiceIsRunning(): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        manager?.let {
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (VideoService::class.java.name == service.service.className) {
                    return true
                }
            }
        }
        return false
    }
}
