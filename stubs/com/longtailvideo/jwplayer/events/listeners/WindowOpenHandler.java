// Stand-in for JW Player's WindowOpenHandler (com.longtailvideo.jwplayer, not served): opens a link the web player asks for.
package com.longtailvideo.jwplayer.events.listeners;

public interface WindowOpenHandler {
    void openUri(String uri);
}
