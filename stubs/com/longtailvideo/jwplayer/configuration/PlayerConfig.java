// Stand-in for JW Player's PlayerConfig (com.longtailvideo.jwplayer, not served): the player setup, made by its Builder.
package com.longtailvideo.jwplayer.configuration;

public class PlayerConfig {
    public static class Builder {
        public PlayerConfig build() {
            return new PlayerConfig();
        }
    }
}
