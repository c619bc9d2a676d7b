// Stand-in for JW Player's PlayerState (com.longtailvideo.jwplayer, not served): the player states the web player reports.
package com.longtailvideo.jwplayer.core;

public enum PlayerState {
    IDLE, BUFFERING, PLAYING, PAUSED, COMPLETE
}
