// Stand-in for JW Player's ErrorSender (com.longtailvideo.jwplayer, not served): reports an item's media that cannot be opened
// to the web player.
package com.longtailvideo.jwplayer.core.player;

import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;

public class ErrorSender {
    public final EventSink eventSink;
    public final PlayerEventBridge bridge;
    public final String itemId;

    public ErrorSender(EventSink eventSink, PlayerEventBridge bridge, String itemId) {
        this.eventSink = eventSink;
        this.bridge = bridge;
        this.itemId = itemId;
    }

    public void onLoadError(Exception error) {
        eventSink.sendError(itemId, error.getMessage(), error);
    }
}
