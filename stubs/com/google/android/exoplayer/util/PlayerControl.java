// Stand-in for ExoPlayer 1.x's PlayerControl (com.google.android.exoplayer, not served): media-controller style commands on an ExoPlayer.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {
    public final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Passed on unclamped here; ExoPlayer's PlayerControl clamps to 0 through the duration.
     */
    public void seekTo(int timeMillis) {
        exoPlayer.seekTo(timeMillis);
    }

    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }
}
