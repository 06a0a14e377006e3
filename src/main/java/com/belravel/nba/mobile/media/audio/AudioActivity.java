/*
 * Plays one podcast item handed over in the launching intent, either through a MediaPlayer owned
 * by this activity or by passing the stream to PodcastService and exchanging RxBus events with it.
 * On first launch a popup asks which of the two modes to use; the answer is stored in shared
 * preferences and reused on later launches without asking. In both modes a ProgressUpdateThread
 * polls the position every half second to move the scrubber, and onProgressChanged turns scrubber
 * progress into elapsed and remaining labels and quarter-way analytics. A drag only records a
 * target value, and the seek is sent when the finger lifts.
 */
package com.belravel.nba.mobile.media.audio;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.social.twitter.Shareable;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.analytics.AdobeAnalyticsUtil;
import com.belravel.nba.mobile.media.MediaIconFactory;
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
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.VideoService;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import rx.Subscription;
import rx.functions.Action1;

public class AudioActivity extends YinzMenuActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, Shareable, MediaPlayer.OnInfoListener
{

	/**
	 * Intent extra keys. onCreate casts and reads EXTRA_ITEM without a check, so the launcher must
	 * supply a SerializableMediaItem. EXTRA_SOCIAL_DATA may be absent, and then onClick ignores
	 * the share and Facebook buttons.
	 */
	public static final String EXTRA_ITEM 					= "Audio activity extra item";
	public static final String EXTRA_SOCIAL_DATA            = "Audio activity extra social share data";
	public static int RES_DRAWABLE_AUDIO_BACKGROUND;
	
	/**
	 * Preference file and keys. DIALOG_SHOWN records that the mode question was answered, and
	 * BACKGROUND_PLAY holds the answer, true meaning PodcastService. Both start methods write both
	 * keys.
	 */
	public static final String PREFS_FILE_NAME 				=   "Audio Activity preferences file name";
	public static final String PREFERENCE_DIALOG_SHOWN 		=   "Audio Activity preference dialog shown";
	public static final String PREFERENCE_BACKGROUND_PLAY 	=   "Audio Activity preferences play in background";

    /**
     * Request code that onActivityResult matches to count a submitted tweet.
     */
    private static final int TWEET_COMPOSER_REQUEST_CODE    = 100;

    /**
     * Scale of the scrubber: progress runs from 0 to 10000, so 2500 is a quarter of the stream.
     * The literal 10000 passed to setMax elsewhere must stay equal to this value.
     */
    private static final double PROGRESS_MAX                = 10000.0;
	
	//XML Objects
	private SeekBar scrubber;
	private TextView timeElapsed;
	private TextView timeRemaining;
	private View buttonPlay;
	private TextView title;
	private TextView date;
	private WebView descriptionWebview;
	private TextView descriptionTextview;
	private ImageView backgroundView;
	private View shareButton;
	private View buttonFacebook;
	
	private SocialShareData social; 			//Social Data passed in via the intent
	
	private SerializableMediaItem item; 			//MediaItem passed in via the intent
	public String configImageUrl;			//Default image to be used for the background if none included in media item
	/**
	 * Publish date parsed from item.timestamp. It stays null when the timestamp is empty or fails
	 * to parse, and then the title bar fallback and the date label are skipped.
	 */
	private Date dateObject;

	/**
	 * Current poller. startUpdateThread stops any previous one first, so this field refers to at
	 * most one running thread.
	 */
	private ProgressUpdateThread updateThread;

	/**
	 * Major analytics key, also passed to PodcastService. onCreate fills it from a string resource
	 * only if it is still empty.
	 */
	public String analyticsMajor;

	/**
	 * Scrubber value chosen during a drag. onProgressChanged stores it, and only
	 * onStopTrackingTouch turns it into milliseconds.
	 */
	private int targetProgress;
	private boolean canSeek;					//A boolean denoting whether or not the scrubber may seek
	private boolean prepared;					//A boolean denoting whether or not the mediaPlayer has been prepared for streaming

	/**
	 * Time the local player was created, used only to log how long buffering and preparation take.
	 */
	private long start;
	
	private MediaPlayer player;
	
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	
	private boolean playInBackground;			//Whether the PodcastService should be used for streaming
	
	private Subscription serviceStartSub;		//Subcription to listen when the Service starts streaming
	private Subscription durationSub;			//Subscription to listen when the requested duration is sent
	private Subscription positionSub;			//Subscription to listen when the requested position is sent
	private Subscription serviceStoppedSub;		//Subscription to listen when the Service is stopped by the user
	private boolean userSeeking;				//Whether or not the user is currently using the scrubber
	/**
	 * Both values are milliseconds taken from PodcastService replies and stay 0 until the first
	 * reply arrives.
	 */
	private int duration;						//Duration of the stream
	private int currentPosition;				//Position in the stream
	private Intent podcastIntent;				//Intent to start/stop the PodcastService with
	private boolean serviceIsPlaying;			//boolean representing the play/pause state of the PodcastService
	private boolean serviceIsStopped;			//boolean representing whether or not the PodcastService is stopped
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Initialize Preferences
		preferences = super.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		// Editor kept for the life of the activity; both start methods commit through it.
		editor = preferences.edit();
		
		//Stop any RadioService or VideoService that is running before the initialization of the onCreate()
		if(radioServiceIsRunning())
		{
			stopService(new Intent(this, RadioService.class));
		}
		if(videoServiceIsRunning())
		{
			stopService(new Intent(this, VideoService.class));
		}
		
		// The flags start as "no stream yet": nothing seeks or counts as playing until onPrepared
		// or a PodcastServiceStartEvent arrives. serviceIsStopped starting true means a play tap
		// in background mode starts the service again.
		userSeeking = false;
		canSeek = false;
		prepared = false;
		serviceIsPlaying = false;
		serviceIsStopped = true;
		// Saved mode answer; it is only consulted once DIALOG_SHOWN is true.
		playInBackground = preferences.getBoolean(PREFERENCE_BACKGROUND_PLAY, false);
		
		//Parse the passed in params
		Intent intent = getIntent();
		item = (SerializableMediaItem)intent.getSerializableExtra(EXTRA_ITEM);
		social = (SocialShareData) intent.getSerializableExtra(EXTRA_SOCIAL_DATA);
		
		// Parse dates
		if(!TextUtils.isEmpty(item.timestamp))
		{
			try 
			{
				// A parse failure is only printed, which leaves dateObject null.
				dateObject = DateFormatter.parseIso8601(item.timestamp);
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
		
		// analyticsMajor is public, so a value set before this point is kept; otherwise the audio
		// default resource is used.
		if(TextUtils.isEmpty(analyticsMajor))
			analyticsMajor = this.getResources().getString(R.string.analytics_res_major_audio);
		
		DLog.v("Social Node: "+((social != null) ? "FB: " + social.facebook + " T: " + social.twitter + " Text: " + social.text : "is null"));
		
		//If the dialog has not been shown, show it, else play in either the background for in the current component
		if (!preferences.getBoolean(PREFERENCE_DIALOG_SHOWN, false))
		{
			// First launch: each popup button starts playback in its mode and also saves that mode
			// with DIALOG_SHOWN, so the question is not asked again. Nothing plays until a button
			// is pressed.
			Popup.actionPopup(AudioActivity.this, getResources().getString(R.string.background_audio_title), getResources().getString(R.string.podcast_background_audio_message), 
					new Runnable()
					{
						@Override
						public void run() 
						{
							// Start streaming in the PodcastService
							AudioActivity.this.startPodcastService(intent);
						}
					}, getResources().getString(R.string.background_audio_affirmative_button), 
					new Runnable()
					{
						@Override
						public void run() 
						{
							// Stream in the current Component
							startAudioActivityPlayer();
						}
					}, getResources().getString(R.string.background_audio_negative_button));
		}
		else
		{
			//The dialog has been shown
			if(playInBackground)
			{
				//Play in the background
				startPodcastService(intent);
			}
			else
			{
				//Play in the current component
				startAudioActivityPlayer();
			}
		}
		
		// Playback is started above, before this call, so the start methods check scrubber for
		// null; it is assigned only in populateViews.
		super.onCreate(savedInstanceState);

		showSpinner();

		config();

		// Reports a podcast listen to the loyalty program once per creation, whichever mode is
		// chosen.
		LoyaltyManager.reportAction(AudioActivity.this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LISTEN_POD, item.title, item.id));
	}
	
	/**
	 * Background mode setup. podcastIntent is built before initPlayer because initPlayer passes it
	 * to startForegroundService. Through the four subscriptions the service drives this screen: a
	 * start event enables the pause icon and polling, duration and position replies update the
	 * fields the poller reads, and a stop event resets the button and ends polling. onDestroy
	 * removes the subscriptions in background mode.
	 */
	private void startPodcastService(final Intent intent)
	{
		//Start Streaming in the PodcastService
		playInBackground = true;
		editor.putBoolean(PREFERENCE_BACKGROUND_PLAY, true);
		editor.putBoolean(PREFERENCE_DIALOG_SHOWN, true);
		editor.commit();
		
		podcastIntent = PodcastService.getIntentToStartPodcastService(getApplicationContext(), item, analyticsMajor, intent.getStringExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID));
		
		initPlayer();
		if(scrubber != null)
			scrubber.setMax(10000);
		
		//Register to determine when the PodcastService is starting or stopping the streaming process
		serviceStartSub = RxBus.getInstance().register(PodcastServiceStartEvent.class, new Action1<PodcastServiceStartEvent>()
		{
			@Override
			public void call(PodcastServiceStartEvent startEvent) 
			{
				canSeek = startEvent.canSeek;
				serviceIsPlaying = true;
				serviceIsStopped = false;
				
				buttonPlay.setBackgroundResource(R.drawable.audio_pause_state);
		    	
				startUpdateThread();
		    	postHideSpinner();
			}
			
		});
		
		//Register to determine when the PodcastService is sending its duration
		durationSub = RxBus.getInstance().register(PodcastServiceDurationSentEvent.class, new Action1<PodcastServiceDurationSentEvent>()
		{

			@Override
			public void call(PodcastServiceDurationSentEvent durationSentEvent)
			{
				duration = durationSentEvent.duration;
			}
			
		});
		
		//Register to determine when the PodcastService is sending its current position in the stream
		positionSub = RxBus.getInstance().register(PodcastServiceCurrentPositionSentEvent.class, new Action1<PodcastServiceCurrentPositionSentEvent>()
		{

			@Override
			public void call(PodcastServiceCurrentPositionSentEvent positionSentEvent)
			{
				currentPosition = positionSentEvent.currentPosition;
			}
			
		});
		
		//Register to determine when the PodcastService is stopping the streaming process
		serviceStoppedSub = RxBus.getInstance().register(PodcastServiceStopEvent.class, new Action1<PodcastServiceStopEvent>()
		{

			@Override
			public void call(PodcastServiceStopEvent stopEvent) 
			{
				serviceIsStopped = true;
				buttonPlay.setBackgroundResource(R.drawable.audio_play_state);
				buttonPlay.setContentDescription(getString(R.string.acc_audio_activity_play));
				
				serviceIsPlaying = false;
				
				stopUpdateThread();
			}
			
		});
		
		// serviceIsPlaying is still false here unless the start event has already arrived, so this
		// thread posts one pair of requests and exits. The PodcastServiceStartEvent handler starts
		// the poller that keeps running.
		startUpdateThread();
	}
	
	/**
	 * Local mode setup: saves the choice and creates a player with this activity as every
	 * listener. initPlayer then sets the source and calls prepareAsync, so playback only begins in
	 * onPrepared.
	 */
	private void startAudioActivityPlayer()
	{
		//Start streaming in the AudioActivity
		playInBackground = false;
		editor.putBoolean(PREFERENCE_BACKGROUND_PLAY, false);
		editor.putBoolean(PREFERENCE_DIALOG_SHOWN, true);
		editor.commit();
		
		player = new MediaPlayer();
		
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnCompletionListener(this);
		player.setOnInfoListener(this);

		start = System.currentTimeMillis();

		// The buffering listener only logs the percent and the time since the player was created.
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{
			@Override
			public void onBufferingUpdate(MediaPlayer player, int percent)
			{
				DLog.v("OnBufferingUpdate(): " + player.hashCode() + " : " + (System.currentTimeMillis() - start) + " : " + percent + " : " + Thread.currentThread());
			}
		});
		
		initPlayer();
		if(scrubber != null)
			scrubber.setMax(10000);
	}

	/**
	 * Reads the fallback background image URL from the "audio_config" config, then refreshes the
	 * title bar on the UI thread. Both onCreate and populateViews call it.
	 */
	private void config()
	{
		// Set the default image to use if item does not contain an image
		configImageUrl = ConfigLoader.retrieveConfig("audio_config").getTextForChild("Background");

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DLog.v("SETTING LOADDED DATA");
				populateTitlebar();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		
		DLog.v("Calling onDestroy() in AudioActivity");
		// Local mode owns the player and releases it here; background mode asks the service to
		// stop, so leaving this screen ends playback in both modes.
		if(!playInBackground)
		{
			releaseMediaPlayer();
		}
		else
		{
			//Stop the PodcastService streaming process
			stopService(new Intent(this, PodcastService.class));
			// The stop event no longer reaches this activity once unsubscribed, so the polling
			// thread is ended here.
			stopUpdateThread();
			
			//Unsubscribe from all of the RxBus Subscriptions
			if(!serviceStartSub.isUnsubscribed())
			{
				serviceStartSub.unsubscribe();
			}
			
			if(!durationSub.isUnsubscribed())
			{
				durationSub.unsubscribe();
			}
			
			if(!positionSub.isUnsubscribed())
			{
				positionSub.unsubscribe();
			}
			
			if(!serviceStoppedSub.isUnsubscribed())
			{
				serviceStoppedSub.unsubscribe();
			}
		}

		AdobeManager.trackAudioHeartbeatUnload();
		
		super.onDestroy();
	}
	
	/**
	 * Calling this again after a release does nothing, because player is set to null.
	 */
	private void releaseMediaPlayer()
	{
		if(player != null)
		{
			player.release();
			player = null;
		}
	}
	
	@Override
	protected void onResume()
	{
		// prepared is set only by onPrepared of the local player, so before preparation nothing is
		// restarted here and onPrepared starts playback itself.
		if(prepared)
		{
			if(player != null)
			{
				if(!playInBackground) 
				{
					player.start();
					startUpdateThread();
				}
				else
				{
					RxBus.getInstance().post(new PodcastServicePauseEvent());
				}
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// Background playback keeps going while the activity is hidden. Only the local player is
		// paused, and its poller is stopped until onResume restarts it.
		if(!playInBackground)
		{
			if(player != null)
				player.pause();
			stopUpdateThread();
		}
		
		super.onPause();
	}
	
	@Override
	protected void populateTitlebar() 
	{
		// Uses the formatted publish date as the title when none is set, then adds a share button
		// whose clicks come back to onClick.
		if(TextUtils.isEmpty(mTitle) && dateObject != null)
        {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            String s = dateFormatter.format(dateObject);
            if(!TextUtils.isEmpty(s))
                mTitle = s;
        }

        super.populateTitlebar();
		
		shareButton = titlebar.setRightIconButton(R.drawable.icon_share_android, this, BaseConfig.RESOURCE_VERSION);
		shareButton.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_share));
	}
	
	@Override
	protected void populateViews() 
	{
		config();
		setContentView(R.layout.audio_activity);
		
		//Get and format the TextViews
		timeElapsed = format.formatTextView(this, R.id.audio_time_elapsed, "00:00");
		timeRemaining = format.formatTextView(this, R.id.audio_time_remaining, "-00:00");
		
		scrubber = findViewById(R.id.audio_scrubber);
		if(scrubber != null)
        {
            scrubber.setOnSeekBarChangeListener(this);
            scrubber.setMax(10000);
        }
		
		buttonPlay = findViewById(R.id.audio_button_play);
		if(buttonPlay != null)
			buttonPlay.setOnClickListener(this);

		buttonFacebook = findViewById(R.id.audio_button_facebook);
		if(buttonFacebook != null)
			buttonFacebook.setOnClickListener(this);
		
        title = findViewById(R.id.audio_title);
        if(title != null)
            title.setText(item.title);

        date = findViewById(R.id.audio_date);
        if(date != null && dateObject != null)
        {
            SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy h:mm", Locale.getDefault());
            date.setText(df.format(dateObject).toUpperCase(Locale.getDefault()));
        }
		
		descriptionWebview = findViewById(R.id.audio_description_html);
		descriptionTextview = findViewById(R.id.audio_description_textview);

		// The HTML description wins over plain text; the view that is not used is hidden.
		if(descriptionWebview != null && item.descriptionHtml != null)
		{
			descriptionWebview.setVisibility(View.VISIBLE);
			descriptionTextview.setVisibility(View.GONE);
			descriptionWebview.loadData(item.descriptionHtml, "text/html", "utf-8");
		}
		else if (descriptionTextview != null && item.description != null)
		{
			descriptionTextview.setVisibility(View.VISIBLE);
			descriptionWebview.setVisibility(View.GONE);
			descriptionTextview.setText(item.description);
		}

		backgroundView = findViewById(R.id.audio_background);
		// Background image priority: the item thumbnail, then the URL from config, then a generic
		// audio bitmap.
		if(!TextUtils.isEmpty(item.thumbUrl))
        {
            Picasso.get().load(item.thumbUrl).into(backgroundView);
        }
		else if (!TextUtils.isEmpty(configImageUrl))
		{
			Picasso.get().load(configImageUrl).into(backgroundView);
		}
		else
		{
			backgroundView.setImageBitmap(MediaIconFactory.getGenericBitmap(this, MediaItem.Type.AUDIO));
		}
	}
	
	/**
	 * Starts the stream for the current mode. In background mode the static url and streamName on
	 * PodcastService are set before the service starts, and podcastIntent must already be built by
	 * startPodcastService. In local mode prepareAsync returns at once and onPrepared or onError
	 * follows. Setup exceptions are only logged, which leaves prepared false, so a later play tap
	 * goes down the retry path in onClick.
	 */
	private void initPlayer()
	{
		Uri myUri = null;
    	try
		{
			if(playInBackground)
			{
				//Start the PodcastService streaming process
				PodcastService.url = item.url;
				PodcastService.streamName = item.title;
				ContextCompat.startForegroundService(this, podcastIntent);
			}
			else if(player != null)
			{
				//Start the AudioActivity streaming process
				DLog.v("Trying url: "+ item.url);

				// In CANNED builds the player is reset first and the URL is passed as a Uri with
				// this context; otherwise the string form is used.
				if(Config.CANNED)
				{
					//Canned builds reset the player and load the url as a Uri
					player.reset();
					myUri = Uri.parse(item.url);
					player.setDataSource(this, myUri);
				}
				else
				{
					player.setDataSource(item.url);
				}

				player.prepareAsync();
			}
		}
		catch (IllegalArgumentException e)
		{
			DLog.e("Error setting data source", e);
		}
		catch (IllegalStateException e)
		{
			DLog.e("Error setting data source", e);
		}
		catch (IOException e)
		{
			DLog.e("Error setting data source", e);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// The play button toggles in both modes; the icon, the accessibility text and polling are
		// updated together.
		if(v.equals(buttonPlay))
		{
			if(playInBackground)
			{
				//Plays/Pauses the PodcastService streaming process
				if(serviceIsPlaying)
				{
					buttonPlay.setBackgroundResource(R.drawable.audio_play_state);

					buttonPlay.setContentDescription(getString(R.string.acc_audio_activity_play));
					RxBus.getInstance().post(new PodcastServicePauseEvent());
					serviceIsPlaying = false;
					
					stopUpdateThread();
				}
				else
				{
					// After a PodcastServiceStopEvent, initPlayer starts the foreground service
					// again before the play event is posted.
					if(serviceIsStopped)
					{
						initPlayer();
					}
					
					buttonPlay.setBackgroundResource(R.drawable.audio_pause_state);

					buttonPlay.setContentDescription(getString(R.string.acc_audio_actiivty_pause));
					RxBus.getInstance().post(new PodcastServicePlayEvent());
					serviceIsPlaying = true;
					
					startUpdateThread();
				}
			}
			else
			{
				//Plays/Pauses the AudioActivity streaming process
				if(player != null)
				{
					// In local mode the player's own isPlaying() decides the toggle, so the button
					// follows the real player state.
					if(player.isPlaying())
					{
						buttonPlay.setBackgroundResource(R.drawable.audio_play_state);

						buttonPlay.setContentDescription(getString(R.string.acc_audio_activity_play));
						player.pause();
						AdobeManager.trackAudioHeartbeatPause();
						stopUpdateThread();
					}
					else
					{
						if(prepared)
						{
							buttonPlay.setBackgroundResource(R.drawable.audio_pause_state);

							buttonPlay.setContentDescription(getString(R.string.acc_audio_actiivty_pause));
							player.start();
							AdobeManager.trackAudioHeartbeatPlay();
							startUpdateThread();
						}
						else
						{
                            // Not prepared yet, so preparation is retried rather than calling
                            // start. The reset lets a player still preparing or failed take the
                            // source again.
                            player.reset();
                            initPlayer();
					    	// The spinner stays until onPrepared or onError hides it.
					    	postShowSpinner();
						}
					}
				}
			}

		}
		else if(v.equals(shareButton) && social != null)
		{
            systemShare();
        }
        else if(v.equals(buttonFacebook) && social != null)
        {
            shareOnFacebook();
        }
		// Every click, the play button included, is also passed to the superclass.
		super.onClick(v);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		postHideSpinner();
		DLog.v("Error: what: "+ what + " extra: " + extra);

		// Errors with what equal to -38 are only logged and returned as handled, so no popup
		// appears.
		if(what == -38)
		{
			DLog.v("Found error -38.  Not showing popup.");
			return true;

		}

		// MEDIA_ERROR_UNKNOWN together with MEDIA_ERROR_UNSUPPORTED is likewise logged and treated
		// as handled.
		if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED)
		{
			DLog.v("Found error 1, -1010.  Not showing popup.");
			return true;
		}
		
		// Other errors show a popup. Returning false makes MediaPlayer call onCompletion next,
		// which records POD_100.
		Popup.popup(this, getResources().getString(R.string.audio_download_loading_error_title), getResources().getString(R.string.audio_download_loading_error_message));
		
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		DLog.v("Calling onPrepared():  : " + mp.hashCode() + " : " + (System.currentTimeMillis() - start) + " : " + Thread.currentThread());

		// The stream has been prepared so the user is free to seek around
		prepared = true;
		canSeek = true;

		// The heartbeat load takes the duration, which the player reports only after preparation.
		AdobeManager.trackAudioHeartbeatLoad(this.getAnalyticsMajorString(), this.item.title, getIntent().getStringExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID), player.getDuration());

		postHideSpinner();
		// Playback starts as soon as preparation ends, with the pause icon shown and polling
		// started.
		buttonPlay.setBackgroundResource(R.drawable.audio_pause_state);
		player.start();
		
		startUpdateThread();

		AnalyticsManager.registerAction("POD_IMP", "", this.getAnalyticsMajorString(), this.getAnalyticsMinorString());

		AdobeManager.trackAudioHeartbeatPlay();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) 
	{
		// Local mode never clears canSeek after preparation, so this only confirms it.
		canSeek = true;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		DLog.v("Calling onComplete()");
		// This also runs after an error that onError did not handle.
		AnalyticsManager.registerAction("POD_100", "", this.getAnalyticsMajorString(), this.getAnalyticsMinorString());
		AdobeManager.trackAudioHeartbeatComplete();
	}

	/**
	 * Runs for user drags and for setProgress calls from the poller. The labels come from
	 * progress, not from the stream position, so during a drag they show the drag target.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) 
	{
		//Change the scrubber's text denoting the streams current progress
		if(playInBackground)
		{
			//If user is viewing the component while streaming in the service, get the current position and duration from the PodcastService
			RxBus.getInstance().post(new PodcastServiceCurrentPositionRequestEvent());
			RxBus.getInstance().post(new PodcastServiceDurationRequestEvent());
			
			if(fromUser)
			{
				// With canSeek false the drag is undone by putting the scrubber back at the
				// current position, which calls this method again with fromUser false. While
				// duration is still 0 the ratio is NaN, and the int cast turns it into 0, so the
				// scrubber snaps to the start.
				if(canSeek)
				{
					targetProgress = progress;
				}
				else
				{
					double currentPercent =  ((double)currentPosition/(double)duration) * PROGRESS_MAX;
					scrubber.setProgress((int)currentPercent);
				}
			}
			
			// Example: progress 2500 of a 180000 ms stream gives progressPercent 0.25, elapsedTime
			// 45 s, timeRemain 135000 ms and progressCoarse 45000, shown as "00:45" and "-02:15".
			// Both values are cut to whole seconds, so the two labels add up to the whole-second
			// duration.
			final double progressPercent = progress / PROGRESS_MAX;
			final int elapsedTime = (int)(duration * progressPercent) / 1000; // Truncated to whole seconds
			final int timeRemain = (duration / 1000 - elapsedTime) * 1000; // Truncated to whole seconds
			final int progressCoarse = elapsedTime * 1000; // Truncated to whole seconds
			
			Log.v("AudioActivity", "Duration: "+duration);
			Log.v("AudioActivity", "Elapsed Time: "+progressCoarse);
			Log.v("AudioActivity", "Time Remaining: "+timeRemain);

			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					timeElapsed.setText(timeText(progressCoarse));
					timeRemaining.setText("-" + timeText(timeRemain));
				}
			});

			// A milestone fires when progress crosses a quarter mark upward. The else-if chain
			// sends at most one per call, so a jump from 0.1 to 0.8 sends only POD_25, and going
			// back below a mark and over it again sends it again.
			if(progressPercent >= .25 && this.last_percent < .25)
			{
				AnalyticsManager.registerAction("POD_25", "", this.getAnalyticsMajorString(), this.getAnalyticsMinorString());
			}
			else if(progressPercent >= .5 && this.last_percent < .5)
			{
				AnalyticsManager.registerAction("POD_50", "", this.getAnalyticsMajorString(), this.getAnalyticsMinorString());
			}
			else if(progressPercent >= .75 && this.last_percent < .75)
			{
				AnalyticsManager.registerAction("POD_75", "", this.getAnalyticsMajorString(), this.getAnalyticsMinorString());
			}

			last_percent = progressPercent;
		}
		else
		{
			if(player != null)
			{
				if(fromUser)
				{
					if(canSeek)
					{
						targetProgress = progress;
					}
					else
					{
						// Same snap-back as in background mode, using the player's own position
						// and duration.
						double currentPercent = ((double)player.getCurrentPosition()/(double)player.getDuration()) * PROGRESS_MAX;
						scrubber.setProgress((int)currentPercent);
					}
				}
	
				final double progressPercent = progress / PROGRESS_MAX;
				// Same arithmetic as the background branch, with the player's duration in
				// milliseconds.
				final int elapsedTime = (int)(player.getDuration() * progressPercent)/1000; // Truncated to whole seconds
				final int timeRemain = (player.getDuration()/1000 - elapsedTime) * 1000; // Truncated to whole seconds
				final int progressCoarse = elapsedTime * 1000; // Truncated to whole seconds

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						timeElapsed.setText(timeText(progressCoarse));
						timeRemaining.setText("-" + timeText(timeRemain));
					}
				});

				if(progressPercent >= .25 && this.last_percent < .25)
				{
					AnalyticsManager.registerAction("POD_25", "", this.getAnalyticsMajorString(), this.getAnalyticsMinorString());
				}
				else if(progressPercent >= .5 && this.last_percent < .5)
				{
					AnalyticsManager.registerAction("POD_50", "", this.getAnalyticsMajorString(), this.getAnalyticsMinorString());
				}
				else if(progressPercent >= .75 && this.last_percent < .75)
				{
					AnalyticsManager.registerAction("POD_75", "", this.getAnalyticsMajorString(), this.getAnalyticsMinorString());
				}

				last_percent = progressPercent;
			}
		}
	}
	
	/**
	 * Ratio from the previous onProgressChanged call, shared by both modes and used to detect
	 * upward crossings of 0.25, 0.5 and 0.75.
	 */
	private double last_percent = 0.;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		// userSeeking keeps the poller from moving the scrubber while the user drags it.
		userSeeking = true;
		if(playInBackground)
		{
			RxBus.getInstance().post(new PodcastServiceSeekbarTouchStartEvent());
		}
		else
		{
			AdobeManager.trackAudioHeartbeatSeekStart();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		if(playInBackground)
		{
			RxBus.getInstance().post(new PodcastServiceDurationRequestEvent());
			userSeeking = false;
			// Example: targetProgress 5000 with a 200000 ms duration gives a seek to 100000 ms,
			// sent to the service as an int.
			final double progressPercent = targetProgress / PROGRESS_MAX;
			final double seekTargetMs = duration * progressPercent;
			
			RxBus.getInstance().post(new PodcastServiceSeekbarTouchEndEvent((int)seekTargetMs));
		}
		else
		{
			if(player != null)
			{
				userSeeking = false;
				final double progressPercent = targetProgress / PROGRESS_MAX;
				final double seekTargetMs = player.getDuration() * progressPercent;
				// The player calls onSeekComplete when the seek finishes.
				player.seekTo((int)seekTargetMs);
				AdobeManager.trackAudioHeartbeatSeekEnd();
			}
		}
	}
	
	/**
	 * Minutes are not wrapped into hours: 135000 ms gives "02:15", and 3725000 ms gives 62 minutes
	 * and 5 seconds, "62:05".
	 */
	private static String timeText(int ms) 
	{
		StringBuilder textBuilder = new StringBuilder();
		Formatter formatter = new Formatter(textBuilder);
		int minutes =  ms / 60000;
		int seconds = (ms - minutes * 60000) / 1000;
		formatter.format("%02d:%02d", minutes, seconds);
		return textBuilder.toString();
	}

	/**
	 * Polls until it finds no stream or is interrupted. stopUpdateThread interrupts it, and
	 * because sleep throws at once when the interrupt flag is already set, an interrupt that lands
	 * outside sleep still ends the thread at its next sleep. The checks before and after the sleep
	 * catch a stop that happens during the wait.
	 */
	private class ProgressUpdateThread extends Thread
	{
		final static long updatePeriodMillis = 500; // 1/2 second
		@Override
		public void run() {
			while(true)
			{
				if(playInBackground)
				{
					// every update period, get the current position
					RxBus.getInstance().post(new PodcastServiceCurrentPositionRequestEvent());
					RxBus.getInstance().post(new PodcastServiceDurationRequestEvent());
					// don't proceed without a service
					if(!serviceIsPlaying) return;
					try { sleep(updatePeriodMillis); } catch (InterruptedException e) { return; } // sleep for the update period
					// don't proceed without a service
					if(!serviceIsPlaying) return;
					// Example: currentPosition 30000 with duration 120000 gives 0.25, which
					// becomes progress 2500. Before the first duration reply the ratio is 0/0,
					// NaN, which the int cast turns into 0.
					double percent = (double)currentPosition / (double)duration;

					Log.v("AudioActivity", "CurrentPosition: " + currentPosition);
					Log.v("AudioActivity", "Duration: " + duration);
					Log.v("AudioActivity", "Percent: " + percent);

					// get the progress in terms of the progress max
					final int progress = (int)(percent * PROGRESS_MAX);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Setting progress calls onProgressChanged with fromUser false, which
							// refreshes the time labels.
							if(!userSeeking && scrubber != null)
							{
								scrubber.setProgress(progress);
								Log.v("AudioActivity", "Progress: " + progress);
							}
						}
					});

					// Posted once per period while the service is playing.
					RxBus.getInstance().post(new PodcastServiceHeartbeatPositionUpdateEvent());
				}
				else
				{
					// don't proceed without a player
					if(player == null) return;
					try { sleep(updatePeriodMillis); } catch (InterruptedException e) { return; } // sleep for the update period
					// don't proceed without a player
					if(player == null) return;
					// Reads the position and duration from the player on this thread; the UI
					// update also needs canSeek, so the scrubber is not moved before preparation.
					double percent = (double)player.getCurrentPosition() / (double)player.getDuration();
					// get the progress in terms of the progress max
					final int progress = (int)(percent * PROGRESS_MAX);
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							if(!userSeeking && canSeek && scrubber != null)
							{
								scrubber.setProgress(progress);
							}
						}
					});

					// Reports the player position in milliseconds to the heartbeat each period.
					AdobeManager.updateAudioHeartbeatTime(player.getCurrentPosition());
				}
			}
		}
	}
	
	/**
	 * Replacing the old thread first means only one poller posts requests and moves the scrubber.
	 */
	private void startUpdateThread()
	{
		if(updateThread != null)
		{
			stopUpdateThread();
		}
		updateThread = new ProgressUpdateThread();
		updateThread.start();
	}
	
	/**
	 * interrupt only requests the stop; the thread ends at its next sleep or check.
	 */
	private void stopUpdateThread()
	{
		if(updateThread != null)
		{
			updateThread.interrupt();
			updateThread = null;
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		// Buffering start and end are passed to the heartbeat; returning false leaves the info
		// unhandled.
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
	
	/**
	 * Scans every running service for the RadioService class name; onCreate stops it before this
	 * activity starts its own stream.
	 */
	private boolean radioServiceIsRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (RadioService.class.getName().equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Same scan for VideoService.
	 */
	private boolean videoServiceIsRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (VideoService.class.getName().equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // A tweet submitted with RESULT_OK is counted as an analytics event and as two loyalty
        // actions; other results are ignored.
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE && resultCode==RESULT_OK)
        {

            // Track
            AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), this.getAnalyticsMinorString(), this.getResources().getString(R.string.analytics_event_minor_tweet_submit));
            LoyaltyManager.reportAction(AudioActivity.this,new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
            LoyaltyManager.reportAction(AudioActivity.this,new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.SHARE_CONTENT));
        }
    }

	// Implementation of the Shareable interface
	@Override
	public void shareOnFacebook()
	{
		// Prompt if canned
		if (Config.CANNED)
		{
			// CANNED builds show a popup instead of sharing.
			Popup.popup(this, getResources().getString(R.string.facebook_share_title), getResources().getString(R.string.facebook_share_message));
			return;
		}

		String minorAnalytics = this.getResources().getString(R.string.analytics_event_minor_facebook_submit);
		AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), this.getAnalyticsMinorString(), minorAnalytics);

		this.getResources().getString(R.string.facebook_url_default_image);

		DLog.v("Social Node: FB: " + social.facebook + " T: " + social.twitter + " Text: " + social.text);

		// The link dialog only opens when it can show link content; otherwise only the analytics
		// event above is recorded.
		if (ShareDialog.canShow(ShareLinkContent.class))
		{
			ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(social.url))
			.build();
			shareDialog.show(content);
		}
	}

	@Override
	public void shareInEmail()
	{
		String minorAnalytics = this.getResources().getString(R.string.analytics_event_minor_email_share);
		AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), this.getAnalyticsMinorString(), minorAnalytics);

		// The email body holds the share text and URL, and the subject comes from resources.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.audio_email_share_subject));
		email.putExtra(Intent.EXTRA_TEXT, social.text + " " + social.url);

		startActivity(Intent.createChooser(email, "Send email via"));
	}

	@Override
	public void shareInTextMessage()
	{
		String minorAnalytics = this.getResources().getString(R.string.analytics_event_minor_sms_share);
		AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), this.getAnalyticsMinorString(), minorAnalytics);

		// Opens the SMS app through ACTION_VIEW with the text and URL in sms_body and an empty
		// address.
		Intent sms = new Intent(Intent.ACTION_VIEW);
		sms.putExtra("address", "");
		sms.putExtra("sms_body", social.text + " " + social.url);
		sms.setType("vnd.android-dir/mms-sms");

		startActivity(sms);
	}

	@Override
	public void systemShare()
	{
		//Analytics
		AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), this.getAnalyticsMinorString(), "SYS_SHR");

		// Sends the share text, a newline and the URL to the system chooser.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, social.text + "\n" + social.url);

		shareIntent.setType("text/plain");
		this.startActivity(Intent.createChooser(shareIntent, null));
	}

	@Override
	public String getAnalyticsMajorString()
	{
		return analyticsMajor;
	}

	@Override
	public String getAnalyticsMinorString()
	{
		// The item id is the minor analytics key for every event on this screen.
		return item.id;
	}

	@Override
	public Object getAnalyticsExtraDataObject()
	{
		return item;
	}

	@Override
	protected HashMap<String, String> getAdobeExtraVars()
	{
		// Adds the audio id from the intent and the item title to the superclass map, or to a new
		// map when the superclass returns null.
		HashMap<String, String> extraVars = super.getAdobeExtraVars();
		if(extraVars == null)
		{
			extraVars = new HashMap<>();
		}

		extraVars.put("audioId", getIntent().getStringExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID));
		extraVars.put("audioName", item.title);

		return extraVars;
	}

}
