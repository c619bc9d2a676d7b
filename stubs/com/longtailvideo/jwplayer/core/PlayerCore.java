// Stand-in for JW Player's PlayerCore (com.longtailvideo.jwplayer, not served): the player side the safe-region bridge reports to.
package com.longtailvideo.jwplayer.core;

public interface PlayerCore {
    void setSafeRegion(String safeRegion);
}
