// Stand-in for JW Player's PlayerConfig (com.longtailvideo.jwplayer, not served): the player setup, built by Builder.a() (build).
package com.longtailvideo.jwplayer.configuration;

public class PlayerConfig {
    public static class Builder {
        public PlayerConfig a() {
            return new PlayerConfig();
        }
    }
}
