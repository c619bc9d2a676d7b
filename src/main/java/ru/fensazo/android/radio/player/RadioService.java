/*
 * Keeps at most one MediaPlayer for the current stream and moves it through PlaybackStatus strings
 * held in status. handleCommand maps the three action strings to resume, pause and stop, and
 * treats any other non-null string as a URL for play. Every change of state goes through
 * setStatus, which switches the media session and the notification and then posts the status on
 * EventBus. play releases the previous player first. onPrepared and onError are the later,
 * asynchronous steps that follow prepareAsync.
 */
package ru.fensazo.android.radio.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays a radio stream with MediaPlayer. Commands come from RadioManager (bound) and from the
 * notification actions of MediaNotificationManager (started); each status change is posted on
 * EventBus and shown in the foreground notification.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_PLAY = "com.example.radio.player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.example.radio.player.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.example.radio.player.ACTION_STOP";

    public final IBinder binder = new RadioBinder();
    public MediaPlayer player;
    public MediaSessionCompat mediaSession;
    public MediaNotificationManager notificationManager;
    /**
     * resume and pause compare against this value before touching the player, so it has to stay in
     * step with the player.
     */
    public String status = PlaybackStatus.IDLE;
    /**
     * Kept after stop or an error, when player is null, so that resume can restart the same
     * stream.
     */
    public String streamUrl;

    public class RadioBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any command can arrive, because setStatus uses it on every change of
        // state.
        mediaSession = new MediaSessionCompat(this, "RadioService");
        notificationManager = new MediaNotificationManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleCommand(intent.getAction());
        }
        // A killed service is not recreated, but a null intent is still guarded against above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop goes through setStatus, which still uses mediaSession, so the session is released
        // only after it.
        stop();
        mediaSession.release();
        super.onDestroy();
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A command is one of the ACTION_* strings or the URL of a stream to play.
     */
    public void handleCommand(String command) {
        if (ACTION_PLAY.equals(command)) {
            resume();
        } else if (ACTION_PAUSE.equals(command)) {
            pause();
        } else if (ACTION_STOP.equals(command)) {
            stop();
        } else if (command != null) {
            play(command);
        }
    }

    public void play(String url) {
        // Frees any earlier player so that two streams never run at once.
        releasePlayer();
        streamUrl = url;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            player.prepareAsync();
            // prepareAsync returns at once; the status shows LOADING until onPrepared switches it
            // to PLAYING.
            setStatus(PlaybackStatus.LOADING);
        } catch (Exception e) {
            // Any failure in setDataSource or prepareAsync ends as ERROR, which hides the
            // notification.
            setStatus(PlaybackStatus.ERROR);
        }
    }

    public void resume() {
        // Restarts the player only from PAUSED, and does nothing during LOADING. After stop or an
        // error the player is null, so the saved URL is prepared again from scratch.
        if (player != null && PlaybackStatus.PAUSED.equals(status)) {
            player.start();
            setStatus(PlaybackStatus.PLAYING);
        } else if (player == null && streamUrl != null) {
            play(streamUrl);
        }
    }

    public void pause() {
        // Pausing is allowed only from PLAYING, so a pause during LOADING is ignored.
        if (player != null && PlaybackStatus.PLAYING.equals(status)) {
            player.pause();
            setStatus(PlaybackStatus.PAUSED);
        }
    }

    public void stop() {
        releasePlayer();
        setStatus(PlaybackStatus.STOPPED);
        // Ends the started state of the service; a client that is still bound keeps it alive.
        stopSelf();
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            // Cleared so that the null checks in resume and pause see that there is no player.
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setStatus(PlaybackStatus.PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        setStatus(PlaybackStatus.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not go on to completion
        // callbacks.
        return true;
    }

    public void setStatus(String status) {
        this.status = status;
        // STOPPED and ERROR deactivate the session and remove the notification. LOADING, PLAYING
        // and PAUSED keep the session active and refresh the notification.
        if (PlaybackStatus.STOPPED.equals(status) || PlaybackStatus.ERROR.equals(status)) {
            mediaSession.setActive(false);
            notificationManager.hideNotification();
        } else {
            mediaSession.setActive(true);
            notificationManager.updateNotification(status);
        }
        // Posted last, with the bare status string as the event, after the session and
        // notification already show it.
        EventBus.getDefault().post(status);
    }
}
