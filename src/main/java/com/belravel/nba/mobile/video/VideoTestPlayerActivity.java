package com.belravel.nba.mobile.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for Playing Videos
 */
public class
VideoTestPlayerActivity
    extends YinzActivity
    implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {
/**
 * Extras
 */
    public static final String EXTRA_URL = "Video player activity extra url";
    /**
     * Keys the caller must use for the analytics strings in the launching intent. The analytics
     * getters return whatever was passed, or null if the extra is absent.
     */
    public static final String EXTRA_ANALYTICS_MAJOR_RES = "Video player activity extra analytics major res";
    public static final String EXTRA_ANALYTICS_MINOR_RES = "Video player activity extra analytics minor res";
/**
 * Views
 */
    private VideoView videoView;
    private ProgressBar progressBar;
    private View playAgainFrame;
    private ImageView playAgain;
    private View progressFrame;
    private TextView progressLabel;
/**
 * Progress bar loading time parameters
 */
    public static final int LOADING_TIMEOUT = 60000;
    /**
     * Bar step per tick. Against PROGRESS_MAX the bar stops climbing at 55500 (37 steps), so only
     * onPrepared fills it to the end.
     */
    public static final int BAR_INCREMENT = 1500;
    public static final int PROGRESS_MAX = 60 * 1000;
    public static final int PROGRESS_UPDATE_PERIOD = 1000;
    /**
     * Ticks since the last beginProgress. This count drives the loading timeout, not the bar.
     */
    private int iterations;
/**
 * Tasks and Handlers for Timing loading bar
 */
    private ProgressTimerTask timer_task;
    private Timer timer;
/**
 * String that stores the URL of the video being played.
 */
    private String url;
    private String analyticsMajorRes;
    private String analyticsMinorRes;
    private boolean isVodReferrer;

    private enum State { INIT, LOADING, PLAYING, PAUSED, COMPLETED, ERROR };

    private State state;

    /**
     * Inherited from superclass
     * Retrieve URL and Analytics strings from intents
     * Configure timer for loading bar
     * @param savedInstanceState - saved activity state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        url = intent.getStringExtra(EXTRA_URL);
        analyticsMajorRes = intent.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
        analyticsMinorRes = intent.getStringExtra(EXTRA_ANALYTICS_MINOR_RES);

        // One Timer per activity instance. It is cancelled in onDestroy, and a cancelled Timer
        // cannot schedule again.
        timer = new Timer();
        
        super.onCreate(savedInstanceState);
        state = State.INIT;
    }

    @Override
    protected void onStop() {
        // Releases the player when the activity is hidden. onResume sets the source again and
        // reloads from the start.
        videoView.stopPlayback();
        super.onStop();
    }

    /**
     * Inherited from superclass
     * Free timer when activity is destroyed
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Inherited from superclass
     * Loads video player xml layout
     * Sets up loading progress bar
     */
    @Override
    protected void onResume() {

        // Layout and views are rebuilt on every resume, so the view fields hold the newest
        // instances and stay null before the first resume.
        super.setContentView(R.layout.video_player_activity_test);
        state = State.INIT;

        progressBar = super.findViewById(R.id.video_media_player_activity_test_buffer_progress);
        progressFrame = super.findViewById(R.id.video_media_player_activity_test_frame_progress);
        // The bar range of 0 to 60000 matches LOADING_TIMEOUT.
        progressBar.setMax(PROGRESS_MAX);

        progressLabel = super.findViewById(R.id.video_media_player_activity_test_progress_label);

        playAgainFrame = super.findViewById(R.id.video_media_player_activity_test_frame_image);
        playAgain = super.findViewById(R.id.video_media_player_activity_test_image);
        playAgain.setOnClickListener(this);

        videoView = findViewById(R.id.video_player_test_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        // Under Config.CANNED the URL is given as a parsed Uri, otherwise as a path string.
        if (Config.CANNED) {
            videoView.setVideoURI(Uri.parse(url));
        } else {
            videoView.setVideoPath(url);
        }

        // Each resume restarts loading and the loading timeout.
        beginLoading();

        super.onResume();
    }

    private void beginLoading() {
        state = State.LOADING;
        setState();
        videoView.start();
        beginProgress();
    }

    /**
     * Pause video and end progress timer task
     */
    @Override
    protected void onPause() {
        // Cancelling the progress task keeps the timeout from firing while the activity is not in
        // front.
        videoView.pause();
        state = State.PAUSED;
        setState();
        endProgress();
        super.onPause();
    }

    /**
     * Inherited from MediaPlayer.OnErrorListener
     * Called if VideoView encounters error playing video
     * Ends progress timer task, shows error dialog
     * @param player - VideoView media player
     * @param what - type of error
     * @param extra - extra information about error
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Called both by the player and by the timeout with a null player. Nothing here reads the
        // arguments.
        state = State.ERROR;
        setState();
        endProgress();
        final VideoTestPlayerActivity activity = this;
        Popup.actionPopup(this,
                getResources().getString(R.string.video_load_error_title),
                getResources().getString(R.string.video_load_error_message),
                new Runnable() {
                    @Override
                    public void run() {
                        NavigationManager.removeActivity(activity);
                        VideoTestPlayerActivity.this.finish();
                    }
                },
                getResources().getString(com.belravel.lava.R.string.ok));
        // Returning false makes MediaPlayer also call onCompletion, which returns early because
        // the state is already ERROR.
        return false;
    }

    /**
     * Inherited from MediaPlayer.OnPreparedListener
     * Called when VideoView is prepared to play
     * End progress bar
     * @param player - VideoView media player
     */
    public void onPrepared(MediaPlayer player) {

        // Fill the bar and end the ticks, so the loading timeout no longer runs once the video is
        // prepared.
        this.postSetProgress(PROGRESS_MAX);
        this.endProgress();

        // The state changes now, but the layout switch to the playing view waits 300 ms.
        state = State.PLAYING;

        //Set short delay before loading spinner is hidden (looks nicer)
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                state = State.PLAYING;
                setState();
            }
        }, 300);
    }

    public void onCompletion(MediaPlayer player) {
        // Keeps the error layout when onCompletion follows a failed playback.
        if (state == State.ERROR) {
            return;
        }
        state = State.COMPLETED;
        setState();
    }

    public void onClick(View v) {
        if (v.equals(playAgain)) {
            DLog.v("Calling play again");
            // The label is set back to the please-wait text before reloading.
            postSetProgressLabel();
            // Replays with the source already set on the VideoView; the URL is not set again.
            beginLoading();
            // Null player, because a player that completed stays prepared and calls no
            // onPrepared again.
            onPrepared(null);
        }
    }

    /**
     * Maps the state to the visibility of the video, play-again and progress frames. It posts to
     * the UI thread because callers may run off it. INIT and LOADING also reset the bar to 0, and
     * PAUSED and PLAYING look the same.
     */
    private void setState() {
        DLog.v("Setting current state: " + state);
        switch(state) {
            case COMPLETED:
                runOnUiThread(new Runnable() {
                    public void run() {
                        videoView.setVisibility(View.INVISIBLE);
                        playAgainFrame.setVisibility(View.VISIBLE);
                        progressFrame.setVisibility(View.GONE);
                    }
                });
                break;
            case ERROR:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setVisibility(View.INVISIBLE);
                        playAgainFrame.setVisibility(View.GONE);
                        progressFrame.setVisibility(View.GONE);
                    }
                });
                break;
            case INIT:
            case LOADING:
                runOnUiThread(new Runnable() {
                    public void run() {
                        videoView.setVisibility(View.VISIBLE);
                        playAgainFrame.setVisibility(View.GONE);
                        progressFrame.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                    }
                });
                break;
            case PAUSED:
            case PLAYING:
                runOnUiThread(new Runnable() {
                    public void run() {
                        videoView.setVisibility(View.VISIBLE);
                        playAgainFrame.setVisibility(View.GONE);
                        progressFrame.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }
/**
 * Timer tasks and referring methods
 * Shows loading progress bar
 * If the video isn't prepared within the loading timeout, playback is stopped and an error dialog is shown
 * Time may be altered with progress bar parameters at top of class
 */

    /**
     * Increments progress bar by a specified amount
     * If the loading timeout is reached, playback is stopped and the error handler is called
     */
    class ProgressTimerTask
            extends TimerTask {
        /**
         * Runs on the Timer thread, so view access and onError are moved to the UI thread.
         */
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    DLog.v("...Calling Timer Task");

                    // With 1000 ms ticks starting at 0, the timeout branch runs on the 60th tick
                    // (iterations 59), about 59 s after beginProgress.
                    if ((((iterations+1) * PROGRESS_UPDATE_PERIOD) < LOADING_TIMEOUT)) {
                        // Stops adding once the next step would reach 57000, which is PROGRESS_MAX
                        // minus two steps.
                        if (progressBar.getProgress() + BAR_INCREMENT < (PROGRESS_MAX - (BAR_INCREMENT * 2))) {
                            progressBar.incrementProgressBy(BAR_INCREMENT);
                        }
                        iterations++;
                    } else {
                        videoView.stopPlayback();
                        // Null player, because this call comes from the timeout, not from
                        // MediaPlayer.
                        onError(null, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Called to restart progress bar
     * Creates a new timer task and schedules it at the progress update period
     */
    private void beginProgress() {
        // Cancel any running task so only one ticks. purge drops cancelled tasks from the Timer
        // queue.
        if (timer_task != null) {
            timer_task.cancel();
            timer_task = null;
        }
        timer.purge();
        timer_task = new ProgressTimerTask();
        // Reset so every start gets the full timeout.
        iterations = 0;
        timer.schedule(timer_task,0, PROGRESS_UPDATE_PERIOD);
    }

    /**
     * Called to clear the progress bar
     * Ends the progress timer task and purges the timer
     */
    private void endProgress() {
        if (timer_task != null) {
            timer_task.cancel();
            timer_task = null;
        }

        timer.purge();
    }

    /**
     * Makes the progress frame visible over the VideoView
     */
    protected void showProgress() {
        // The views are null until onResume has run.
        if(progressBar != null && progressFrame != null) {
            progressFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the progress frame, (makes visible the VideoView)
     */
    protected void hideProgress() {
        if(progressBar != null && progressFrame != null) {
            progressFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a Runnable to the main thread to show the progress bar
     */
    protected void postShowProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                showProgress();
            }
        });
    }

    /**
     * Posts a Runnable to the main thread to hide the play again button
     */
    protected void postHidePlayAgain() {
        runOnUiThread(new Runnable() {
            public void run() {
                hidePlayAgain();
            }
        });
    }

    /**
     * Hides the play again frame
     */
    protected void hidePlayAgain() {
        if( playAgainFrame == null ) {
            return;
        }
        this.playAgainFrame.setVisibility(View.GONE);
    }

    /**
     * Posts a Runnable to the main thread to hide the progress bar
     */
    protected void postHideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                hideProgress();
            }
        });
    }

    /**
     * Posts a Runnable to the main thread to hide the progress bar after a delay
     */
    protected void postHideProgress(long delay) {
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                hideProgress();
            }
        }, delay);
    }

    /**
     * Posts a Runnable to the main thread to set the progress of the progress bar
     * @param progress - the level to set the progress to
     */
    protected void postSetProgress(final int progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                if(progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    protected void postSetProgressLabel() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressLabel.setText(getResources().getString(R.string.please_wait));
            }
        });
    }
    
/**
 * Analytics getters inherited from YinzActivity
 */
    @Override
    public String getAnalyticsMajorString() {
        return analyticsMajorRes;
    }

    @Override
    public String getAnalyticsMinorString() {
        return analyticsMinorRes;
    }
}
