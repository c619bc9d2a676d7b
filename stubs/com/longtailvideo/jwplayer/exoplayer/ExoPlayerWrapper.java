// Stand-in for JW Player's ExoPlayerWrapper (com.longtailvideo.jwplayer, not served): holds one ExoPlayer for an item and passes
// its state changes and errors to the controller's listeners.
package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.PlayerControl;
import com.longtailvideo.jwplayer.core.player.ErrorSender;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ExoPlayerWrapper implements ExoPlayer.Listener {
    public interface StateListener {
        void onStateChanged(boolean playWhenReady, int state);

        void onPlayerError(Exception error);

        void onSeek(long seekMs);
    }

    public interface MetadataListener {
        void onCues(List<Cue> cues, boolean isOpaque);
    }

    public final ExoPlayer exoPlayer = new ExoPlayer(this);
    public final PlayerControl playerControl = new PlayerControl(exoPlayer);
    public final int[] selectedTracks = {0, 0, -1};
    public ErrorSender errorSender;
    public RendererFactory.Listener rendererListener;
    public MetadataListener metadataListener;
    public StateListener stateListener;
    public boolean tracksReported;

    public void setRendererListener(RendererFactory.Listener listener) {
        rendererListener = listener;
    }

    public void setMetadataListener(MetadataListener listener) {
        metadataListener = listener;
    }

    public void setErrorListener(ErrorSender sender) {
        errorSender = sender;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /** A source that cannot be opened is reported through the error sender. */
    public void prepare(Context context, String url, Map<String, String> headers, long startPositionMs, boolean playWhenReady) {
        exoPlayer.playWhenReady = playWhenReady;
        if (startPositionMs > 0) exoPlayer.seekTo(startPositionMs);
        try {
            exoPlayer.prepare(context, url, headers);
        } catch (IOException | RuntimeException e) {
            if (errorSender != null) errorSender.onLoadError(e);
        }
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public long getDurationMs() {
        return exoPlayer.getDuration();
    }

    public int getSelectedTrack(int type) {
        return selectedTracks[type];
    }

    public void setSelectedTrack(int type, int index) {
        selectedTracks[type] = index;
    }

    /** The MediaPlayer engine lists no track formats. */
    public MediaFormat[] getTrackFormats(int type) {
        return new MediaFormat[0];
    }

    public void release() {
        exoPlayer.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY && !tracksReported && rendererListener != null) {
            tracksReported = true;
            rendererListener.onTracksAvailable(playbackState);
        }
        if (stateListener != null) stateListener.onStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (stateListener != null) stateListener.onPlayerError(error);
    }
}
