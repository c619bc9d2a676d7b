/*
 * Single-method callback; ExoPlayerController implements it to send the COMPLETE state event.
 */
package com.longtailvideo.jwplayer.core.player;

public interface CompletionListener {

    public abstract void onComplete();
}
