/*
 * Plays a podcast stream from the static url inside a foreground service that is driven by start
 * Intents and by events posted on RxBus. onStartCommand posts the notification, reads the media
 * item and analytics extras, and calls startPlayer. startPlayer builds a fresh MediaPlayer and
 * prepares it asynchronously, and onPrepared then starts playback and announces the start and the
 * duration on the bus. While the service lives, subscriptions made in onCreate apply play, pause,
 * seek and position or duration requests to the shared static player. A phone-state listener
 * pauses playback on ringing and resumes it on idle.
 */
package com.belravel.nba.mobile.media.audio;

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
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.radio.events.RadioServiceStartEvent;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceCurrentPositionRequestEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceCurrentPositionSentEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceDurationRequestEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceDurationSentEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceHeartbeatPositionUpdateEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServicePauseEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServicePlayEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceSeekbarTouchEndEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceSeekbarTouchStartEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceStartEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceStopEvent;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Passes itself as every MediaPlayer listener in startPlayer, so all callbacks for the current
 * player arrive on this instance.
 */
public class PodcastService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

	/**
	 * Extra keys that getIntentToStartPodcastService writes and onStartCommand reads back.
	 */
	public static String PODCAST_MEDIA_ITEM = "PodcastService media item";
	public static String PODCAST_ANALYTICS_MAJOR = "PodcastService analytics major";
	public static String PODCAST_ADOBE_ANALYTICS_ID = "PodcastService adobe analytics major";
	/**
	 * Resource ids for the notification's small icon and Stop action. Nothing in this class
	 * assigns them, and createNotification reads them each time it builds a notification.
	 */
	public static int APP_ICON_ID;
	public static int STOP_ICON_ID;

	/**
	 * startForeground and updateNotification share this id, so each update replaces the foreground
	 * notification instead of adding another. The two request codes differ so the home and stop
	 * PendingIntents do not overwrite each other.
	 */
	private static final int NOTIFICATION_ID = 53;
	private static final int REQ_CODE_PI_HOME = 54;
	private static final int REQ_CODE_PI_PODCAST_SERVICE = 55;
	private static final String PODCAST_CHANNEL_ID = "56";

	/**
	 * RUNNING is set by startPlayer once url is non-null and cleared in onDestroy, and the phone
	 * listener ignores callbacks while it is false. PLAYING holds from onPrepared until completion
	 * or killPlayer, and BUFFERING holds from prepareAsync until prepare, error or kill.
	 */
	public static boolean RUNNING = false;
	public static boolean PLAYING = false;
	public static boolean BUFFERING = false;

	/**
	 * Cleared by killPlayer, then filled lazily from item.title by createNotificationTitle.
	 */
	public static volatile String streamName = null;
	/**
	 * Must be set before the start Intent is sent; startPlayer stops the service when it is null.
	 */
	public static String url = null;

    private String analyticsMajorString;
    private String adobeAnalyticsId;
	private SerializableMediaItem item;

	private final String PODCAST_PLAYING = "Now Playing";
	private final String PODCAST_PAUSED = "Paused";

	/**
	 * Marks a pause caused by a ringing call, so that idle resumes only that pause and never one
	 * the user made.
	 */
	private static boolean pausedForCall = false;

	@SuppressWarnings("unused")
	private boolean userSeeking;

    /**
     * Static so the static killPlayer and the bus handlers reach the same instance; startPlayer
     * replaces it on every start.
     */
    protected static MediaPlayer player;
	/**
	 * Created once in onStartCommand and kept across service instances because it is static.
	 */
	private static PhoneStateListener phoneListener = null;
	private Subscription seekTouchStartSubscription;
	private Subscription seekTouchEndSubscription;
	private Subscription radioStartSubscription;
	private Subscription playSubscription;
	private Subscription pauseSubscription;
	private Subscription durationRequestSubscription;
	private Subscription heartbeatSubscription;
	private Subscription positionRequestSubscription;
	private boolean canSeek;
	private boolean prepared;

    /**
     * Time prepareAsync began, used only for the elapsed milliseconds in log lines.
     */
    private long start;

	public PodcastService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		userSeeking = false;
		canSeek = false;
		prepared = false;

        // A radio start stops this service, and onDestroy then releases the player.
        radioStartSubscription = RxBus.getInstance().register(RadioServiceStartEvent.class, new Action1<RadioServiceStartEvent>() {
            @Override
            public void call(RadioServiceStartEvent radioServiceStartEvent) {
				PodcastService.this.stopSelf();
			}
		});

        playSubscription = RxBus.getInstance().register(PodcastServicePlayEvent.class, new Action1<PodcastServicePlayEvent>() {
            @Override
            public void call(PodcastServicePlayEvent event) {
				if (player != null) {
					player.start();
					updateNotification(PODCAST_PLAYING);
					AdobeManager.trackAudioHeartbeatPlay();
				}
			}
		});

        // Recreating a channel that already exists leaves it in place, so the paused notification
        // always has a channel to post to.
        pauseSubscription = RxBus.getInstance().register(PodcastServicePauseEvent.class, new Action1<PodcastServicePauseEvent>() {
            @Override
            public void call(PodcastServicePauseEvent event) {
				if (player != null) {
					player.pause();
					createPodcastNotificationChannel();
					updateNotification(PODCAST_PAUSED);
					AdobeManager.trackAudioHeartbeatPause();
				}
			}
		});

        // Request and reply go through the bus: the current position in milliseconds is posted as
        // a Sent event. When there is no player the handler posts nothing, so the requester gets
        // no reply.
        positionRequestSubscription = RxBus.getInstance().register(PodcastServiceCurrentPositionRequestEvent.class, new Action1<PodcastServiceCurrentPositionRequestEvent>() {
                    @Override
                    public void call(PodcastServiceCurrentPositionRequestEvent requestTrigger) {
                        if (player != null) {
							RxBus.getInstance().post(new PodcastServiceCurrentPositionSentEvent(player.getCurrentPosition()));
                        }
                    }
                });

        durationRequestSubscription = RxBus.getInstance().register(PodcastServiceDurationRequestEvent.class, new Action1<PodcastServiceDurationRequestEvent>() {
            @Override
            public void call(PodcastServiceDurationRequestEvent requestTrigger) {
                if(player != null) {
					RxBus.getInstance().post(new PodcastServiceDurationSentEvent(player.getDuration()));
                }
            }
        });

        // Copies the current position into the analytics heartbeat each time the tick event
        // arrives.
        heartbeatSubscription = RxBus.getInstance().register(PodcastServiceHeartbeatPositionUpdateEvent.class, new Action1<PodcastServiceHeartbeatPositionUpdateEvent>() {
            @Override
            public void call(PodcastServiceHeartbeatPositionUpdateEvent event) {
                if (player != null) {
                    AdobeManager.updateAudioHeartbeatTime(player.getCurrentPosition());
                }
            }
        });

        seekTouchStartSubscription = RxBus.getInstance().register(PodcastServiceSeekbarTouchStartEvent.class, new Action1<PodcastServiceSeekbarTouchStartEvent>() {
            @Override
            public void call(PodcastServiceSeekbarTouchStartEvent event) {
                if (player != null) {
                    AdobeManager.trackAudioHeartbeatSeekStart();
                }
            }
        });
        // Jumps to event.seekPosition in milliseconds; onSeekComplete runs later, once the player
        // has finished the seek.
        seekTouchEndSubscription = RxBus.getInstance().register(PodcastServiceSeekbarTouchEndEvent.class, new Action1<PodcastServiceSeekbarTouchEndEvent>() {
            @Override
            public void call(PodcastServiceSeekbarTouchEndEvent event) {
                if (player != null) {
                    player.seekTo(event.seekPosition);
                    AdobeManager.trackAudioHeartbeatSeekEnd();
                }
            }
        });

	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The channel has to exist before the foreground notification is posted on it.
		createPodcastNotificationChannel();

		//must call startForeground() within 5 seconds or Android will kill the app
		startForeground(NOTIFICATION_ID, createNotification(PODCAST_PLAYING));

		// The extras are read on every start command but the Stop action from the notification,
		// which carries none, so a stream still preparing keeps its item.
		if (!ACTION_STOP_SERVICE.equals(intent.getAction())) {
			item = (SerializableMediaItem) intent.getSerializableExtra(PODCAST_MEDIA_ITEM);
			analyticsMajorString = intent.getStringExtra(PODCAST_ANALYTICS_MAJOR);
			adobeAnalyticsId = intent.getStringExtra(PODCAST_ADOBE_ANALYTICS_ID);
		}

		// The Stop action removes the notification and stops the service; onDestroy then kills the
		// player.
		if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
			stopForeground(true);
			stopSelf();
		} else {
			// Built only on the first start and reused after that; startPlayer registers it.
			if(phoneListener == null) {
				phoneListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						if(!RUNNING)
							return;

						DLog.v("Podcast", "Received stat callback for phone: " + state);
						// For example, ringing during playback sets pausedForCall and pauses the
						// player, and the later idle state restarts it and clears the flag. The
						// off-hook state lands in the else branch but changes nothing, because
						// only idle resumes.
						if(state == TelephonyManager.CALL_STATE_RINGING) {
							try {
								if(player != null && player.isPlaying()) {
									pausedForCall = true;
									player.pause();
								}
							} catch (IllegalStateException e) {
								DLog.v("Podcast", "Caught ISE pausing player in phone Listener: " + e.getMessage());
								e.printStackTrace();
							}
						}
						else {
							try {
								if(state == TelephonyManager.CALL_STATE_IDLE) {
									if(player != null && pausedForCall) {
										pausedForCall = false;
										player.start();
									}
								}
							} catch (IllegalStateException e) {
								DLog.v("Podcast", "Caught ISE pausing player in phone Listener: " + e.getMessage());
								e.printStackTrace();
							}
						}
						super.onCallStateChanged(state, incomingNumber);
					}
				};
			}
			startPlayer();
		}
		// The system does not recreate the service after killing it, so playback needs a new start
		// Intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		RUNNING = false;
		PLAYING = false;
        BUFFERING = false;


        // Stop and release run on a separate thread, so onDestroy returns without waiting for
        // them.
        new Thread(){
            public void run(){
		        killPlayer();
            }
        }.start();

        AdobeManager.trackAudioHeartbeatUnload();

        // onCreate makes all eight subscriptions, so none is null here. Unsubscribing keeps
        // handlers from acting after the service is gone.
        if(!playSubscription.isUnsubscribed())
            playSubscription.unsubscribe();
        if(!pauseSubscription.isUnsubscribed())
            pauseSubscription.unsubscribe();
        if(!durationRequestSubscription.isUnsubscribed())
            durationRequestSubscription.unsubscribe();
        if(!positionRequestSubscription.isUnsubscribed())
            positionRequestSubscription.unsubscribe();
        if(!heartbeatSubscription.isUnsubscribed())
            heartbeatSubscription.unsubscribe();
        if(!seekTouchStartSubscription.isUnsubscribed())
            seekTouchStartSubscription.unsubscribe();
        if(!seekTouchEndSubscription.isUnsubscribed())
            seekTouchEndSubscription.unsubscribe();
        if(!radioStartSubscription.isUnsubscribed())
            radioStartSubscription.unsubscribe();

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;		// Not a bound service
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// item must be non-null here, because item.title and item.id are read. The start event
		// carries canSeek, which is true at this point, and the duration in milliseconds is posted
		// straight away so listeners can size a seekbar.
		prepared = true;
        canSeek = true;

		PLAYING = true;
		BUFFERING = false;
		PodcastService.player.start();

        DLog.v("Calling onPrepared():  : " + player.hashCode() + " : " + (System.currentTimeMillis()-start) + " : " + Thread.currentThread());

        AdobeManager.trackAudioHeartbeatLoad(analyticsMajorString, item.title, adobeAnalyticsId, PodcastService.player.getDuration());
        PodcastService.player.start();

        RxBus.getInstance().post(new PodcastServiceStartEvent(canSeek));
        RxBus.getInstance().post(new PodcastServiceDurationSentEvent(PodcastService.player.getDuration()));

        // Records an impression action keyed by the analytics major string and the item id.
        AnalyticsManager.registerAction("POD_IMP", "", this.analyticsMajorString, item.id);
        AdobeManager.trackAudioHeartbeatPlay();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true on every path marks the error as handled, so MediaPlayer does not go on
		// to call onCompletion.
		BUFFERING = false;

		DLog.v("Podcast", "PodcastService onError: what: " + what + " extra: " + extra);
		DLog.v("Error: what: " + what + " extra: " + extra);

		if (what == -38) {
			DLog.v("Found error -38.  Not showing popup.");
			return true;
		}

		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
			DLog.v("Found error 1, -1010.  Not showing popup.");
		}

		return true;
	}

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        // Set again once the player finishes a seek.
        canSeek = true;
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		PLAYING = false;
		BUFFERING = false;

		DLog.v("Calling onComplete()");

        // Records full playback, then releases the player and stops the service along with its
        // phone listener.
        AnalyticsManager.registerAction("POD_100", "", this.analyticsMajorString, item.id);
        AdobeManager.trackAudioHeartbeatComplete();

		killPlayer();
		serviceStopSelf();
	}

	/**
	 * Errors are swallowed: a null player throws NullPointerException and a player in the wrong
	 * state throws IllegalStateException. The stop event is posted only when stop succeeds, and
	 * release is still attempted if stop fails. The static reference stays non-null after release;
	 * startPlayer sets it to null.
	 */
	protected static void killPlayer() {
		BUFFERING = false;
		PLAYING = false;
		streamName = null;

		try { player.stop(); RxBus.getInstance().post(new PodcastServiceStopEvent()); }
		catch (IllegalStateException | NullPointerException e) { }

		try { player.release(); }
		catch (IllegalStateException | NullPointerException e) { }
	}

	protected void startPlayer() {
		try {
			if (url == null) {
				DLog.v("Url was found to be null. Calling stopSelf()");
				serviceStopSelf();
				return;
			}

			RUNNING = true;

            // Any previous player is released before it is replaced, so a second start Intent
            // restarts playback from the current url.
            if (player != null) {
                killPlayer();
                player = null;
            }
            player = new MediaPlayer();

            // Listeners are attached before prepareAsync, so none of its callbacks can be missed.
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnInfoListener(this);

            start = System.currentTimeMillis();

			player.setDataSource(url);
			// Returns at once; onPrepared or onError follows later.
			player.prepareAsync();

			BUFFERING = true;
		} catch (Exception e) {
			DLog.v("Caught exception in startPlayer()");
			serviceStopSelf();
		}
		registerTelephonyListener();
	}

	protected void serviceStopSelf() {
		// Unregisters before stopping, so call-state callbacks stop reaching this player.
		unregisterTelephonyListener();
		super.stopSelf();
	}

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // Logs the buffered percent together with the milliseconds since prepareAsync began.
        DLog.v("OnBufferingUpdate(): " + mp.hashCode() + " : "  + (System.currentTimeMillis()-start) + " : " + percent + " : " + Thread.currentThread());
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start and end feed analytics. Returning false reports the info event as
        // not handled.
        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
        {
            AdobeManager.trackAudioHeartbeatBufferStart();
        }
        else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
        {
            AdobeManager.trackAudioHeartbeatBufferEnd();
        }
        return false;
    }

    public void registerTelephonyListener() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			// On Android 12 and later the listener is registered only when READ_PHONE_STATE is
			// granted; earlier versions register it directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
					mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			} else {
				mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} else {
			DLog.v("Podcast", "No Telephony Manager found in podcast service");
		}
	}

	public void unregisterTelephonyListener() {
		// If no listener was ever built there is nothing to remove. LISTEN_NONE stops all
		// callbacks for it.
		if (phoneListener == null) {
			return;
		}
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		} else {
			DLog.v("Podcast", "No Telephony Manager found in podcast service");
		}
	}

	private Notification createNotification(String state) {
		// Tapping the notification opens the app's launch activity. FLAG_IMMUTABLE satisfies the
		// explicit mutability flag that Android 12 and later require.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, REQ_CODE_PI_HOME,
				getPackageManager().getLaunchIntentForPackage(getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);

		// This Intent comes back through onStartCommand carrying ACTION_STOP_SERVICE and no
		// extras.
		Intent stopIntent = new Intent(this, PodcastService.class);
		stopIntent.setAction(ACTION_STOP_SERVICE);
		PendingIntent stopPendingIntent = PendingIntent.getService(
				this,
				REQ_CODE_PI_PODCAST_SERVICE,
				stopIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);

		return new NotificationCompat.Builder(this, PODCAST_CHANNEL_ID)
				.setSmallIcon(APP_ICON_ID)
				.setContentTitle(createNotificationTitle(state))
				.setContentIntent(pendingIntent)
				.addAction(STOP_ICON_ID, "Stop", stopPendingIntent)
				.build();
	}

	private String createNotificationTitle(String state) {
		// With no streamName and no item title, the result is "Playing Podcast" with no state.
		// Otherwise streamName is filled once from item.title and reused. For example, state
		// "Paused" with the title "Episode 4" gives "Paused: Episode 4".
		if (TextUtils.isEmpty(streamName)) {
			if (item == null || TextUtils.isEmpty(item.title)) {
				return "Playing Podcast";
			}
		}

		if (TextUtils.isEmpty(streamName)) {
			streamName = item.title;
		}

		return state + ": " + streamName;
	}

	private void createPodcastNotificationChannel() {
		// Default importance; onStartCommand and the pause handler call this before they post.
		NotificationChannel podcastNotificationChannel = new NotificationChannel(
				PODCAST_CHANNEL_ID,
				"Podcast",
				NotificationManager.IMPORTANCE_DEFAULT
		);
		podcastNotificationChannel.setDescription("For podcast playback");

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(podcastNotificationChannel);
	}

	/**
	 * Reuses NOTIFICATION_ID, so the foreground notification's title changes in place.
	 */
	private void updateNotification(String state) {
		Notification notification = createNotification(state);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * onStartCommand compares against this action to tell a stop request from a play request.
	 */
	private static final String ACTION_STOP_SERVICE = "com.belravel.nba.podcast.STOP";

	/**
	 * Packs the item and both analytics strings as extras. The stream url is not included; it
	 * comes from the static url field.
	 */
	public static Intent getIntentToStartPodcastService(Context context,
														SerializableMediaItem item,
														String analyticsMajorString,
														String adobeAnalyticsId) {
		Intent intent = new Intent(context, PodcastService.class);
		intent.putExtra(PODCAST_MEDIA_ITEM, item);
		intent.putExtra(PODCAST_ANALYTICS_MAJOR, analyticsMajorString);
		intent.putExtra(PODCAST_ADOBE_ANALYTICS_ID, adobeAnalyticsId);
		return intent;
	}
}
