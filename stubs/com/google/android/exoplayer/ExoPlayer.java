// Stand-in for ExoPlayer 1.x's ExoPlayer (com.google.android.exoplayer, not served): a plain player on android.media.MediaPlayer
// that keeps the playback state, play-when-ready and the position, and reports state changes and errors to its listener.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public class ExoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public Listener listener;
    public int state = STATE_IDLE;
    public boolean playWhenReady;
    public boolean prepared;
    public long pendingSeekMs = -1;

    /**
     * Real ExoPlayer 1.x is an interface obtained from ExoPlayer.Factory, with listeners added
     * afterwards; here a single listener is given up front and all playback runs on one
     * MediaPlayer.
     */
    public ExoPlayer(Listener listener) {
        this.listener = listener;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * The real 1.x prepare takes track renderers, while this one hands the URI and headers
     * straight to MediaPlayer, which prepares asynchronously.
     */
    public void prepare(Context context, String uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, Uri.parse(uri), headers);
        mediaPlayer.prepareAsync();
        setState(STATE_PREPARING);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared && state != STATE_ENDED) {
            if (playWhenReady) mediaPlayer.start(); else mediaPlayer.pause();
        }
        listener.onPlayerStateChanged(playWhenReady, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Before the media is prepared the position is kept and applied once it is. */
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        setState(STATE_BUFFERING);
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : Math.max(pendingSeekMs, 0);
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    public void stop() {
        if (prepared) mediaPlayer.stop();
        prepared = false;
        setState(STATE_IDLE);
    }

    public void release() {
        mediaPlayer.release();
        prepared = false;
        state = STATE_IDLE;
    }

    public void setState(int state) {
        this.state = state;
        listener.onPlayerStateChanged(playWhenReady, state);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (pendingSeekMs > 0) mediaPlayer.seekTo((int) pendingSeekMs);
        pendingSeekMs = -1;
        if (playWhenReady) mediaPlayer.start();
        setState(STATE_READY);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (state == STATE_BUFFERING) {
            if (playWhenReady) mediaPlayer.start();
            setState(STATE_READY);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        setState(STATE_IDLE);
        listener.onPlayerError(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
        return true;
    }
}
