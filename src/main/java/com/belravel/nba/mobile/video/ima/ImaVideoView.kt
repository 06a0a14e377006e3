/*
 * Wraps an ExoPlayer inside a PlayerView and exposes it through VideoPlayerInterface,
 * MediaPlayer-style listeners and an optional MediaController. The player is built lazily by
 * setVideoURI or seekTo and released on view detach, activity stop or stopPlayback. The stored uri
 * and mimeType let seekTo rebuild it later. ExoPlayer state changes reach the registered callbacks
 * and the deprecated listeners through one listener added in initExo. Getters that may be called
 * off the main thread go through runOnUIThread.
 */
package com.belravel.nba.mobile.video.ima

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnPreparedListener
import android.media.MediaPlayer.OnSeekCompleteListener
import android.net.Uri
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.CaptioningManager
import android.widget.MediaController
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.ReplaceWith
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ImaVideoView @JvmOverloads constructor(val c: Context, attr: AttributeSet? = null, style : Int = -1) : PlayerView(c, attr, style), VideoPlayerInterface{
    /**
     * Null until setVideoURI or seekTo calls initExo, and set back to null by release, so nearly
     * every use goes through a null-safe call.
     */
    var exoPlayer : SimpleExoPlayer? = null
        private set;
    /**
     * Set by seekTo and cleared on the next STATE_READY, which then fires onSeekCompleteListener;
     * pause also clears it, so pausing during a seek suppresses that notification.
     */
    private var isSeeking: Boolean = false
    var onSeekCompleteListener : OnSeekCompleteListener? = null
    @Deprecated("please use #addPlayerCallback instead")
    var onPreparedListener : OnPreparedListener? = null
    @Deprecated("please use #addPlayerCallback instead")
    var onCompletionListener: OnCompletionListener? = null
    /**
     * Remembers the last source so seekTo can reload it after release has dropped the player.
     */
    private var uri: Uri? = null
    private var mimeType = ""

    /**
     * When true, view detach and activity stop release the player and activity pause pauses it;
     * set it to false to drive these from outside.
     */
    var shouldHandleOwnLifecycle = true
    private val callbacks = ArrayList<VideoPlayerInterface.PlayerCallback>()

    init {
        setBackgroundColor(Color.BLACK)
        // unwrap the context until the hosting activity is reached
        var ctx : Context = c
        // The loop stops at the first FragmentActivity or at a context that is not a
        // ContextWrapper; in the latter case no lifecycle observer is registered below.
        while(ctx !is FragmentActivity && ctx is ContextWrapper){
            ctx = ctx.baseContext
        }
        // Subtitle visibility starts out following the system captioning setting, applied on the
        // main dispatcher.
        GlobalScope.launch(Dispatchers.Main){
            val captionManager = c.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
            subtitleView?.visibility = when(captionManager.isEnabled){
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
        this.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                GlobalScope.launch(Dispatchers.Main) {
                    // The flag is read when the posted block runs, not at the moment of detach.
                    if (shouldHandleOwnLifecycle) {
                        release()
                    }
                }
            }

        })
        if(ctx is FragmentActivity) {
            ctx.lifecycle.addObserver(object : LifecycleObserver {
                // Stop releases the player, so the next setVideoURI or seekTo builds a new one.
                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                fun onStop() {
                    if (shouldHandleOwnLifecycle) {
                        release()
                    }
                }

                // Pause only halts playback and keeps the player for a later play().
                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    if (shouldHandleOwnLifecycle) {
                        pause()
                    }
                }
            })
        }
    }
    /**
     * Starts true so no onPrepared fires before any URI is set; setVideoURI clears it and the
     * first STATE_READY sets it again, so onPrepared fires once per URI, not on later READY states
     * after buffering or seeking.
     */
    private var hasPreparedCurrentUrl = true
    private fun initExo(){
        // The HTTP data source is allowed to follow redirects between http and https.
        val exo = SimpleExoPlayer.Builder(c).setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSourceFactory(c, DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)))).build()
        this.setPlayer(exo)
        // A newly set source is prepared but waits for play().
        exo.playWhenReady = false
        exoPlayer = exo
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when(playbackState){
                    Player.STATE_READY -> {
                        if(isSeeking) {
                            isSeeking = false
                            onSeekCompleteListener?.onSeekComplete(null)
                        }
                        if(!this@ImaVideoView.hasPreparedCurrentUrl) {
                            this@ImaVideoView.hasPreparedCurrentUrl = true
                            callbacks.forEach { c ->
                                c.onPrepared()
                            }
                            onPreparedListener?.onPrepared(null)
                        }
                        // onPlay is reported on every READY reached while playback is requested,
                        // including after rebuffering; play() covers the case where READY came
                        // first.
                        if(exoPlayer!!.playWhenReady) {
                            callbacks.forEach { c ->
                                c.onPlay()
                            }
                        }
                    }
                    // Callbacks hear of the end before the deprecated listener, which gets null
                    // for its MediaPlayer.
                    Player.STATE_ENDED -> {
                        callbacks.forEach { c ->
                            c.onCompleted()
                        }
                        onCompletionListener?.onCompletion(null)
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                callbacks.forEach { c -> c.onError() }
            }
        })
    }

    val subtitlesAvailable : Boolean get(){
        // True only when a player exists and at least one cue is active at the current position;
        // between cues it reads false.
        return exoPlayer?.currentCues?.cues?.size?.let { it > 0 } ?: false
    }
    /**
     * Changes only the subtitle view's visibility, not track selection; the getter reads false
     * when there is no subtitle view.
     */
    var subtitlesEnabled : Boolean set(value){
        subtitleView?.visibility = when(value){
            true -> View.VISIBLE
            else -> View.GONE
        }
    }
    get(){
        return subtitleView?.visibility == View.VISIBLE
    }
    /**
     * Pausing first also clears isSeeking; afterwards the getters fall back to 0, -1 or false
     * until a player is rebuilt.
     */
    fun release(){
        this.pause()
        exoPlayer?.release()
        exoPlayer = null;
    }

    fun disableControls(){
        this.controllerHideOnTouch = true
        this.controllerAutoShow = false
        this.useController = false
        this.hideController()
    }

    fun start(){
        this.play()
    }

    override fun play() {
        // The listener sees no new READY transition when the player is already READY but not yet
        // asked to play, so onPlay is fired here for that case.
        if(this.exoPlayer?.playbackState == Player.STATE_READY && !(this.exoPlayer?.playWhenReady ?: false)){
            callbacks.forEach { c ->
                c.onPlay()
            }
        }
        // A play request is dropped when the view's context is a FragmentActivity that is already
        // destroyed.
        if(context is FragmentActivity && (context as FragmentActivity).lifecycle.currentState == Lifecycle.State.DESTROYED) return;
        this.exoPlayer?.playWhenReady = true

    }

    override fun isPlaying(): Boolean {
        // Read on the main thread; a caller on another thread blocks until it is done.
        return runOnUIThread {
            this.exoPlayer?.isPlaying ?: false
        }
    }
    override fun pause() {
        isSeeking = false
        this.exoPlayer?.playWhenReady = false
    }

    fun setVideoURI(url: Uri){
        setVideoURI(url, "")
    }
    override fun setVideoURI(url: Uri, type: String) {
        Log.e("VIDEOURI", "set[$type]: $url")
        // The three HLS playlist types collapse to one form, e.g. "video/m3u" becomes
        // "application/x-mpegURL"; any other type, including "", passes unchanged.
        val mimeType = when(type){
            "application/vnd.apple.mpegurl",
            "application/x-mpegurl",
            "video/m3u" -> "application/x-mpegURL"
            else -> type
        }
        if(this.exoPlayer == null)
            initExo()
        // Cleared before the new source is set so the next READY counts as preparation of this
        // URI.
        hasPreparedCurrentUrl = false
        // Only http(s) can be asked for a type; other schemes and a reply without Content-Type
        // leave the type to ExoPlayer, which infers it from the URI.
        if(mimeType.isNotEmpty() || url.scheme?.startsWith("http") != true) {
            // An empty type becomes null so ExoPlayer infers it from the URI.
            exoPlayer!!.setMediaItem(MediaItem.Builder().setUri(url).setMimeType(mimeType.ifEmpty { null }).build());
            exoPlayer!!.prepare()
        }
        else
            // no type given: ask the server for the content type, then set the uri again with it
            GlobalScope.launch(Dispatchers.IO) {
                val conn = URL(url.toString()).openConnection() as HttpURLConnection
                // The reply is read here, off the main thread. An unreachable host gives no type
                // either, and ExoPlayer then reports the failure through onPlayerError.
                val contentType : String? = try { conn.connect(); conn.getHeaderField("Content-Type") } catch (e: IOException) { null }
                withContext(Dispatchers.Main) {
                    // The recursive call carries a non-empty type and so takes the first branch;
                    // if the player was released meanwhile, it builds a new one, whereas the
                    // no-type path loads nothing.
                    if (contentType != null) setVideoURI(url, contentType)
                    else exoPlayer?.run { setMediaItem(MediaItem.fromUri(url)); prepare() }
                }
            }

        // Recorded at once, even while a type lookup is pending; the stored type is the mapped one
        // and may be empty.
        uri = url
        this.mimeType = mimeType
    }
    override fun addPlayerCallback(callback: VideoPlayerInterface.PlayerCallback){
        // Duplicates are allowed: a callback added twice gets each event twice, and remove drops
        // only its first occurrence.
        callbacks.add(callback)
    }
    override fun removePlayerCallback(callback: VideoPlayerInterface.PlayerCallback){
        callbacks.remove(callback)
    }
    override fun removeAllPlayerCallbacks(){
        callbacks.clear()
    }
    override fun stopPlayback() {
        // The remembered uri survives, so a later seekTo can rebuild and reload it.
        exoPlayer?.stop()
        release()
    }
    var volume : Float
    set(value){ exoPlayer?.volume = value }
    get() {
        // Reads 0 without a player, and a value set with no player is dropped.
        return exoPlayer?.volume ?: 0f
    }
    override fun getCurrentPosition(): Int {
        return runOnUIThread {
            // The millisecond position is truncated to Int; 0 without a player.
            exoPlayer?.currentPosition?.toInt() ?: 0
        }
    }

    override fun getDuration(): Int {
        return runOnUIThread {
            // Returns -1 for a live window and also when there is no player, since the elvis
            // default is true.
            if (exoPlayer?.isCurrentWindowLive ?: true) -1 else exoPlayer?.duration?.toInt() ?: -1
        }
    }

    @Deprecated("use SetVideoUri instead", ReplaceWith("SetVideoUri"))
    override fun setVideoPath(videoUrl: String) {
        val uri = Uri.parse(videoUrl)
        setVideoURI(uri)
    }


    fun isPaused() : Boolean{
        // True with no player, or when READY but not playing; while buffering or idle it is false.
        return exoPlayer == null || ((exoPlayer?.playbackState == Player.STATE_READY) && !isPlaying())
    }

    override fun seekTo(videoPosition: Int) {
        runOnUIThread {
            // Set before the seek so the following READY fires onSeekComplete.
            isSeeking = true
            // After a release the player is rebuilt, set to play and given the stored source;
            // setVideoURI then sees a non-null player and reuses it.
            if(this.exoPlayer == null) {
                initExo()
                this.exoPlayer!!.playWhenReady = true
                if (uri != null) {
                    setVideoURI(uri!!, mimeType)
                }
            }
            this.exoPlayer?.seekTo(videoPosition.toLong())
        }
    }

    private var controller: MediaController? = null
    private var controllercallback: VideoPlayerInterface.PlayerCallback? = null
    /**
     * The previous controller is hidden, disabled and its callback removed before the new one is
     * wired, so only the latest controller reacts to events; PlayerView's own controls are
     * switched off.
     */
    fun setMediaController(controller: MediaController) {
        disableControls()
        this.controller?.let {
            it.hide()
            it.isEnabled = false
            this.controllercallback?.let { c -> removePlayerCallback(c) }
        }
        this.controller = controller
        controller.setMediaPlayer(mediaPlayer)
        // Shows the controller whenever the video is prepared, starts playing or completes.
        this.controllercallback = object : VideoPlayerInterface.PlayerCallback {
            override fun onPrepared() {
                controller.show()
            }

            override fun onPlay() {
                controller.show()
            }

            override fun onCompleted() {
                controller.show()
            }
        }
        addPlayerCallback(this.controllercallback!!)
    }
    // ExoPlayer has no MediaPlayer to hand over, so both listeners below are given null.
    fun setOnPreparedListener(func : (MediaPlayer?) -> Unit){
        this.onPreparedListener = OnPreparedListener { func(it) }
    }

    @Deprecated("use #addPlayerCallback instead", ReplaceWith("addPlayerCallback", "VideoPlayerInterface.PlayerCallback"))
    fun setOnCompletionListener(func : (MediaPlayer?) -> Unit){
        this.onCompletionListener = OnCompletionListener { func(it) }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A touch-down shows the attached controller; the event still goes on to PlayerView.
        if(ev.action == MotionEvent.ACTION_DOWN) controller?.show()
        return super.onTouchEvent(ev)
    }
    /**
     * Adapts MediaController's MediaPlayerControl calls onto this view; pausing and seeking in
     * both directions are always reported as possible.
     */
    private val mediaPlayer = object : MediaController.MediaPlayerControl{
        override fun start() {
            this@ImaVideoView.play()
        }

        override fun pause() {
            this@ImaVideoView.pause()
        }

        override fun getDuration(): Int {
            return this@ImaVideoView.getDuration()
        }

        override fun getCurrentPosition(): Int {
            return this@ImaVideoView.getCurrentPosition()
        }

        override fun seekTo(pos: Int) {
            this@ImaVideoView.seekTo(pos)
        }

        override fun isPlaying(): Boolean {
            return this@ImaVideoView.isPlaying()
        }

        override fun getBufferPercentage(): Int {
            // Reports 0 buffering without a player.
            return this@ImaVideoView.exoPlayer?.bufferedPercentage ?: 0
        }

        override fun canPause(): Boolean {
            return true
        }

        override fun canSeekBackward(): Boolean {
            return true
        }

        override fun canSeekForward(): Boolean {
            return true
        }

        override fun getAudioSessionId(): Int {
            return this@ImaVideoView.exoPlayer?.audioSessionId ?: 0
        }

    }

    /**
     * On the main thread func runs directly; from any other thread the caller blocks until the
     * main dispatcher has run func, and its result is returned.
     */
    private fun <T> runOnUIThread(func : () -> T): T{
        return when(Looper.myLooper() == Looper.getMainLooper()){
            true -> func()
            false -> runBlocking(Dispatchers.Main) { func() }
        }
    }
}
