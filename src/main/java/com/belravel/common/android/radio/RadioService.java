/*
 * A started, unbound service that plays one audio stream URL with MediaPlayer and replaces any
 * stream already playing. Every start command first announces itself on RxBus so other players can
 * stop, then prepares the new stream asynchronously and starts it once it is ready.
 */
package com.belravel.common.android.radio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.belravel.common.android.radio.events.RadioServiceStartEvent;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;

/**
 * Plays a live radio stream ({@link #EXTRA_STREAM_URL}) until stopped. Starting it posts a
 * {@link RadioServiceStartEvent} so the video and podcast services stop.
 */
public class RadioService extends Service {

    public static final String EXTRA_STREAM_URL = "radio service stream url";

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RxBus.getInstance().post(new RadioServiceStartEvent());
        // A start without the extra, or with a null intent, still posts the event but leaves any
        // current stream playing.
        String url = intent == null ? null : intent.getStringExtra(EXTRA_STREAM_URL);
        if (url != null) play(url);
        // Not sticky: if the system kills the service, it is not recreated, so the stream stays
        // stopped.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        // Releases any earlier player so that two streams never play at once.
        release();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            DLog.e("Radio stream failed", e);
            stopSelf();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
