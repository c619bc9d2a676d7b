// Stand-in for JW Player's BufferingTracker (com.longtailvideo.jwplayer, not served): tells the web player how far the item is
// buffered when a buffering spell ends.
package com.longtailvideo.jwplayer.core.tracking;

import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.core.player.ExoPlayerController;
import com.longtailvideo.jwplayer.exoplayer.ExoPlayerWrapper;

public class BufferingTracker {
    public final EventSink eventSink;
    public final ExoPlayerWrapper player;
    public final ExoPlayerController controller;
    public boolean buffering;

    public BufferingTracker(EventSink eventSink, ExoPlayerWrapper player, ExoPlayerController controller) {
        this.eventSink = eventSink;
        this.player = player;
        this.controller = controller;
    }

    public void start() {
        buffering = true;
    }

    public void stop() {
        if (buffering) {
            buffering = false;
            eventSink.runJavascript("triggerEvent('bufferChange', '" + controller.getItemId() + "', " + player.getCurrentPosition() + ");");
        }
    }
}
