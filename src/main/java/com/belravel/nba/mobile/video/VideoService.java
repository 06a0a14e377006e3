/*
 * Plays the audio of a video stream from a foreground service through a single static ExoPlayer.
 * getIntentToStartVideoService builds the start Intent with the media item, analytics label and
 * start position, while the stream address comes from the static url field. onStartCommand reads
 * these extras and startPlayer builds the player. onCreate registers RxBus subscriptions for play,
 * pause, position and duration requests, and for a radio start that stops the service. The static
 * flags BUFFERING, PLAYING and RUNNING show playback state to other classes, and a phone-state
 * listener pauses playback for ringing calls. The notification's Stop action sends
 * ACTION_STOP_SERVICE back into onStartCommand.
 */
package com.belravel.nba.mobile.video;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.radio.events.RadioServiceStartEvent;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionSentEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationSentEvent;
import com.belravel.nba.mobile.video.events.VideoServicePauseEvent;
import com.belravel.nba.mobile.video.events.VideoServicePlayEvent;

import io.rover.core.R;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Background service are needed for Android's to play audio in the background.  This service is used for playing audio from live video.
 */
public class VideoService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener
{

	/**
	 * Drawable ids read by createNotification for the small icon and the Stop action; nothing in
	 * this class assigns them, so they hold whatever other code stored, or 0.
	 */
	public static int STOP_ICON_ID, APP_ICON_ID;
	
	/** Intent constants **/	
	public static String VIDEO_ANALYTICS_MAJOR = "VideoService analytics major";
	/**
	 * Extra keys written by getIntentToStartVideoService and read back by onStartCommand, so both
	 * sides must keep the same strings.
	 */
	public static String VIDEO_ANALYTICS_MINOR = "VideoService analytics minor";
	public static String VIDEO_MEDIA_ITEM = "VideoService media item";
	public static String VIDEO_POSITION = "VideoService video position";

	/**
	 * These booleans determine the state of the service
	 */
	public static boolean BUFFERING = false;
	/**
	 * startPlayer sets RUNNING and BUFFERING, the READY callback sets PLAYING, killPlayer clears
	 * BUFFERING and PLAYING, and onDestroy clears all three; RUNNING also gates the phone
	 * listener.
	 */
	public static boolean PLAYING = false;
	public static boolean RUNNING = false;
		
	/**
	 * Static so the static killPlayer can reach it, and so a later startPlayer can release the
	 * player left by an earlier start before building a new one.
	 */
	protected static ExoPlayer player;

	private MediaItem item;
	private String analyticsMajorString;
	/**
	 * Start offset in milliseconds passed to seekTo; it is 0 when the extra is absent, as on the
	 * Stop intent.
	 */
	private int position;
	
	/**
	 * Must be set by other code before the service starts, because the start Intent does not carry
	 * it; a null value makes startPlayer stop the service at once.
	 */
	public static String url = null;

	/**
	 * This boolean helps us determine whether to resume playing the video if we paused because of a call.
	 */
	private static boolean pausedForCall = false;
	/**
	 * Built on the first non-stop start and kept in a static field, so later starts reuse the same
	 * listener; pausedForCall is set only when a ring pauses active playback.
	 */
	private static PhoneStateListener phoneListener;	
	
	
	private final String VIDEO_PLAYING = "Now Playing";
	private final String VIDEO_PAUSED = "Paused";

	private Subscription radioStartSubscription;
	private Subscription playSubscription, pauseSubscription;
	private Subscription durationRequestSubscription, positionRequestSubscription;
	
	/**
	 * Shared by startForeground and updateNotification, so each update replaces the one foreground
	 * notification instead of adding another.
	 */
	private final static int NOTIFICATION_ID = 63;

	private final static int REQ_CODE_PI_HOME = 64;
	/**
	 * Separate request codes keep the open-app and Stop PendingIntents distinct.
	 */
	private final static int REQ_CODE_PI_VIDEO_SERVICE = REQ_CODE_PI_HOME + 1;
	private final static String ACTION_STOP_SERVICE = "com.belravel.nba.video.STOP";

	private static final String TAG = "VideoService";


	/**
	 * The service is only started, never bound; returning null refuses binding.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		createVideoNotificationChannel();
		Notification notification = createNotification(VIDEO_PLAYING);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);

		// Promotes the service to the foreground so the system keeps it alive while audio plays in
		// the background; the channel must exist first.
		startForeground(NOTIFICATION_ID, notification);

		//register bus events here...
		radioStartSubscription = RxBus.getInstance().register(RadioServiceStartEvent.class, new Action1<RadioServiceStartEvent>() {
			@Override
			public void call(RadioServiceStartEvent radioServiceStartEvent) {
				// A radio start ends this service; onDestroy then releases the player and
				// unsubscribes.
				stopSelf();
			}
		});

		playSubscription = RxBus.getInstance().register(VideoServicePlayEvent.class, new Action1<VideoServicePlayEvent>() {
			@Override
			public void call(final VideoServicePlayEvent videoServicePlayEvent) {
				// Posted to the main looper, where the player is used. The null check runs inside
				// the posted runnable, and the seek moves playback to the position carried by the
				// event.
				runOnUIThread(() -> {
					if(player != null){
						player.setPlayWhenReady(true);
						player.seekTo(videoServicePlayEvent.currentPosition);
						updateNotification(VIDEO_PLAYING);
					}
				});
			}
		});

		pauseSubscription = RxBus.getInstance().register(VideoServicePauseEvent.class, new Action1<VideoServicePauseEvent>() {
			@Override
			public void call(VideoServicePauseEvent videoServicePauseEvent) {
				if(player != null){
					player.setPlayWhenReady(false);
					// Creating a channel with an existing id only updates its name and
					// description, so this repeat call does no harm.
					createVideoNotificationChannel();
					updateNotification(VIDEO_PAUSED);
				}
			}
		});

		// Replies arrive as a separate posted event. The long position is cast to int, so
		// positions above Integer.MAX_VALUE milliseconds wrap.
		positionRequestSubscription = RxBus.getInstance().register(VideoServiceCurrentPositionRequestEvent.class, new Action1<VideoServiceCurrentPositionRequestEvent>() {
			@Override
			public void call(VideoServiceCurrentPositionRequestEvent videoServiceCurrentPositionRequestEvent) {
				if(player != null) {
					runOnUIThread(()->{
						RxBus.getInstance().post(new VideoServiceCurrentPositionSentEvent((int) player.getCurrentPosition()));
					});
				}
			}
		});

		// While the duration is unknown, ExoPlayer returns C.TIME_UNSET, and the int cast keeps
		// only the low 32 bits of that value.
		durationRequestSubscription = RxBus.getInstance().register(VideoServiceDurationRequestEvent.class, new Action1<VideoServiceDurationRequestEvent>() {
			@Override
			public void call(VideoServiceDurationRequestEvent videoServiceDurationRequestEvent) {
				if(player != null) {
					runOnUIThread(()->{
						RxBus.getInstance().post(new VideoServiceDurationSentEvent((int) player.getDuration()));
					});
				}
			}
		});

	}

	/**
	 * Each start command calls startForeground again, so a repeated start also meets the
	 * foreground requirement.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		createVideoNotificationChannel();
		Notification notification = createNotification(VIDEO_PLAYING);
		startForeground(NOTIFICATION_ID, notification);

		// The Intent is read without a null check; with START_NOT_STICKY the system does not
		// restart the service with a null Intent.
		item = (MediaItem) intent.getSerializableExtra(VIDEO_MEDIA_ITEM);
		analyticsMajorString = intent.getStringExtra(VideoService.VIDEO_ANALYTICS_MAJOR);
		position = intent.getIntExtra(VideoService.VIDEO_POSITION, 0);

		// The Stop intent carries no extras, so item becomes null and position becomes 0 before
		// the service stops.
		if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
			stopForeground(true);
			stopSelf();
		} else {
			if (phoneListener == null) {
				phoneListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						// Once onDestroy clears RUNNING, callbacks from a listener that is still
						// registered return without touching the player.
						if (!RUNNING) {
							return;
						}
						DLog.v("Video", "Received stat callback for phone: " + state);

						// If we got a ring, pause
						if (state == TelephonyManager.CALL_STATE_RINGING) {
							// The player pauses only if it is actually playing, and pausedForCall
							// records that this pause came from the call.
							try {
								if (player != null && player.isPlaying()) {
									pausedForCall = true;
									player.setPlayWhenReady(false);
								}
							} catch (IllegalStateException e) {
								DLog.v("Video", "Caught ISE pausing player in phone Listener: " + e.getMessage());
								e.printStackTrace();
							}
						} else {
							try {
								// Playback resumes only on IDLE after a pause caused by the call;
								// OFFHOOK leaves playback paused until the call ends.
								if (state == TelephonyManager.CALL_STATE_IDLE && player != null && pausedForCall) {
									pausedForCall = false;
									player.setPlayWhenReady(true);
								}
							} catch (IllegalStateException e) {
								DLog.v("Video", "Caught ISE pausing player in phone Listener: " + e.getMessage());
								e.printStackTrace();
							}
						}
						super.onCallStateChanged(state, incomingNumber);
					}
				};
			}
			startPlayer();
		}


		/**
		 * START_NOT_STICKY: the system does not recreate the service after killing it.
		 */
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		RUNNING = false;
		PLAYING = false;
		BUFFERING = false;
		// killPlayer is posted, so it runs on the main thread after onDestroy has already
		// returned.
		runOnUIThread(VideoService::killPlayer);
		AdobeManager.trackAudioHeartbeatUnload();
		// Unsubscribing stops bus events from reaching this destroyed instance through the static
		// player.
		if(!playSubscription.isUnsubscribed()) playSubscription.unsubscribe();
		if(!pauseSubscription.isUnsubscribed()) pauseSubscription.unsubscribe();
		if(!durationRequestSubscription.isUnsubscribed()) durationRequestSubscription.unsubscribe();
		if(!positionRequestSubscription.isUnsubscribed()) positionRequestSubscription.unsubscribe();

		if(!radioStartSubscription.isUnsubscribed()) radioStartSubscription.unsubscribe();
		super.onDestroy();
	}

	/**
	 * Runs on every move to READY, including after rebuffering. playWhenReady is left as set, so
	 * a pause sent while buffering holds.
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		PLAYING = true;
		BUFFERING = false;
	}

	/**
	 * Holds the notification title. createNotificationTitle fills it from item.title, and
	 * killPlayer clears it.
	 */
	public static volatile String streamName;

	/**
	 * Receives the ExoPlayer errorCode from onPlayerError, with extra set to 0. Every branch logs
	 * and returns true, so an error changes neither PLAYING nor the service's lifetime.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		BUFFERING = false;
		DLog.v("Video", "VideoService onError: what: " + what + " extra: " + extra);
		DLog.v("Error: what: " + what + " extra: " + extra);

		if (what == -38) {
			// Encountered when trying to do things quickly. Shouldn't result in a user-visible error.
			// Do not display popup and do not log event. Simply ignore
			DLog.v("Found error -38.  Not showing popup.");
			return true;
		} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
			// Usually just a state error in the player. Just ignore and keep playing
			DLog.v("Found error 1, -1010.  Not showing popup.");
			return true;
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		PLAYING = false;
		BUFFERING = false;

		DLog.v("Calling onComplete()");

		// Reached from STATE_ENDED. It reports the completion action with the analytics label and
		// item id from the start Intent, then sends the heartbeat completion call.
		AnalyticsManager.registerAction("VOD_100", "", analyticsMajorString, item.id);
		AdobeManager.trackHeartbeatVideoComplete();

		killPlayer();
		serviceStopSelf();
	}


	// Kills the player if it exists
	protected static void killPlayer()
	{
		// Flags and title are cleared before the player calls, so they reset even if the calls
		// below throw.
		BUFFERING = false;
		PLAYING = false;
		streamName = null;

		// A null player raises a NullPointerException that is caught and logged, so calling this
		// before any player exists only logs.
		try
		{
			player.stop();
		}
		catch (IllegalStateException e)
		{
			DLog.v(TAG, e.toString());
		}
		catch (NullPointerException e)
		{
			DLog.v(TAG, e.toString());
		}

		// Release has its own try, so it still runs when stop throws; the static reference is not
		// cleared here.
		try
		{
			player.release();
		}
		catch (IllegalStateException e)
		{
			DLog.v(TAG, e.toString());
		}
		catch (NullPointerException e)
		{
			DLog.v(TAG, e.toString());
		}
	}


	/**
	 * Resets and rebuilds the static player from url. It seeks to the start position, then starts
	 * playback; a null url or any exception stops the service.
	 */
	protected void startPlayer(){
		try {
			if(null == url)
			{
				DLog.v("Url was found to be null. Calling stopSelf()");
				serviceStopSelf();
				return;
			}

			VideoService.RUNNING = true;

			// The earlier player is released and nulled before the new one is built, so only one
			// player holds the audio.
			if (player != null) {
				killPlayer();
				player = null;
			}

			player = new ExoPlayer.Builder(this).build();
			player.addListener(new Player.Listener()
			{
				@Override
				public void onPlaybackStateChanged(@Player.State int playbackState)
				{
					switch(playbackState)
					{
						case Player.STATE_BUFFERING:
							break;
						case Player.STATE_ENDED:
							onCompletion(null);
							break;
						case Player.STATE_IDLE:
							break;
						case Player.STATE_READY:
							onPrepared(null);
							break;
					}
				}

				@Override
				public void onPlayerError(PlaybackException error) {
					onError(null, error.errorCode, 0);
				}

				@Override
				public void onIsPlayingChanged(boolean isPlaying) {
					Player.Listener.super.onIsPlayingChanged(isPlaying);
					// Records the playback position for heartbeat tracking each time playback
					// stops, whether from pause, buffering or end.
					if(!isPlaying)
						AdobeManager.updateHeartbeatPlaybackTime((int) player.getCurrentPosition());
				}
			});
			// Timestamp used by onBufferingUpdate to log the milliseconds elapsed since the player
			// was built.
			start = System.currentTimeMillis();

			// An authority containing "lura" selects an HLS source, and any other authority a
			// progressive one. A url with no authority gives null here, and the
			// NullPointerException is caught below and stops the service.
			if (Uri.parse(url).getAuthority().contains("lura")) {
				player.prepare(new HlsMediaSource.Factory(new DefaultDataSourceFactory(VideoService.this, getString(R.string.app_name)))
						.createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(url))));
			} else {
				player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(VideoService.this, getString(R.string.app_name)),
						new DefaultExtractorsFactory()).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(url))));
			}
			// The seek is queued after prepare, so playback begins at position rather than at 0.
			player.seekTo(position);

			player.setPlayWhenReady(true);
			// BUFFERING stays true until STATE_READY calls onPrepared.
			BUFFERING = true;

		}
		catch (Exception e)
		{
			DLog.v("Caught exception in startPlayer()");
			serviceStopSelf();
		}
		// Runs after both the normal path and the catch path, but not after the early return for a
		// null url.
		registerTelephonyListener();
	}



	/**
	 * A new main-looper Handler is used for each call, and the runnable is always queued rather
	 * than run inline, even when called from the main thread.
	 */
	private void runOnUIThread(Runnable runnable){
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(runnable);
	}

	/**
	 * This method provides a helper to complete any clean up and call stopSelf()
	 */
	protected void serviceStopSelf()
	{
		// The phone listener is detached before stopping, so call-state changes no longer reach
		// the player.
		unregisterTelephonyListener();
		super.stopSelf();
	}

	/**
	 * Set in startPlayer just before prepare.
	 */
	private long start;
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		DLog.v("OnBufferingUpdate(): " + mp.hashCode() + " : " + (System.currentTimeMillis() - start) + " : " + percent + " : " + Thread.currentThread());
	}

	public void registerTelephonyListener()
	{
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager != null)
		{
			// From Android 12 on, call-state listening needs READ_PHONE_STATE; without that
			// permission the listener is not registered and ringing calls do not pause playback.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
						PackageManager.PERMISSION_GRANTED) {
					manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
				}
			} else {
				manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
		else
			DLog.v("Video","No Telephony Manager found in video service");
	}

	/**
	 * LISTEN_NONE detaches the shared listener; it does nothing if no listener was ever built.
	 */
	public void unregisterTelephonyListener()
	{
		if (phoneListener != null)
		{
			TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if(manager != null)
				manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			else
				DLog.v("Video","No Telephony Manager found in video service");
		}
	}


	/**
	 * Both PendingIntents are rebuilt on every call, and FLAG_UPDATE_CURRENT refreshes any
	 * existing ones with the same request code.
	 */
	private Notification createNotification(String state) {
		PendingIntent openIntent = PendingIntent.getActivity(
				this,
				REQ_CODE_PI_HOME,
				getPackageManager().getLaunchIntentForPackage(getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


		// Tapping Stop delivers this intent to onStartCommand, which matches ACTION_STOP_SERVICE
		// and stops the service.
		Intent stopIntent = new Intent(this, VideoService.class);
		stopIntent.setAction(ACTION_STOP_SERVICE);
		PendingIntent stopServiceIntent = PendingIntent.getService(
				this,
				REQ_CODE_PI_VIDEO_SERVICE,
				stopIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, VIDEO_CHANNEL_ID)
				.setSmallIcon(APP_ICON_ID)
				.setContentTitle(createNotificationTitle(state))
				.setContentIntent(openIntent)
				.addAction(STOP_ICON_ID, "Stop", stopServiceIntent);
		return builder.build();
	}

	private String createNotificationTitle(String state) {
		// With no streamName and no item title, the fallback text ignores state.
		if (TextUtils.isEmpty(streamName) && (item == null || TextUtils.isEmpty(item.title))) {
			return "Playing Video";
		}

		// Example: streamName null and item.title "Finals" sets streamName to "Finals" and returns
		// "Now Playing: Finals". The title is cached in the static field until killPlayer clears
		// it.
		if (TextUtils.isEmpty(streamName)) {
			streamName = item.title;
		}

		return state + ": " + streamName;
	}


	/**
	 * Channel id shared by createVideoNotificationChannel and the notification builder.
	 */
	private static final String VIDEO_CHANNEL_ID = "66";
	private void createVideoNotificationChannel() {
		String name = "Video";
		String description = "For video playback";
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		NotificationChannel channel = new NotificationChannel(VIDEO_CHANNEL_ID, name, importance);
		channel.setDescription(description);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);

	}

	/**
	 * Reposts under NOTIFICATION_ID, replacing the current notification's title with the given
	 * state.
	 */
	private void updateNotification(String state) {
		Notification notification = createNotification(state);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);
	}


	/**
	 * Builds the start Intent with three extras; the stream url must be set separately in the
	 * static url field before the service starts.
	 */
	public static Intent getIntentToStartVideoService(Context context, MediaItem item, String analyticsMajorString, int currentPosition){
		Intent intent = new Intent(context, VideoService.class);
		intent.putExtra(VIDEO_MEDIA_ITEM,item);
		intent.putExtra(VIDEO_ANALYTICS_MAJOR,analyticsMajorString);
		intent.putExtra(VideoService.VIDEO_POSITION, currentPosition);

		return intent;
	}
}
