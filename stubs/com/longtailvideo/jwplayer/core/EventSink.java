// Stand-in for JW Player's EventSink (com.longtailvideo.jwplayer, not served): where the native player sends events for the web player.
package com.longtailvideo.jwplayer.core;

public interface EventSink {
    void runJavascript(String script);

    void sendError(String itemId, String message, Exception exception);
}
