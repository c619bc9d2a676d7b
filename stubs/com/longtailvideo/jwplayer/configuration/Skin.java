// Stand-in for JW Player's Skin (com.longtailvideo.jwplayer, not served): the control skins.
package com.longtailvideo.jwplayer.configuration;

public enum Skin {
    ROUNDSTER
}
