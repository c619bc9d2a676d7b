// Stand-in for ExoPlayer 1.x's ExoPlaybackException (com.google.android.exoplayer, not served): a playback failure.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
