// Stand-in for JW Player's LoadingTracker (com.longtailvideo.jwplayer, not served): measures the time from loading or seeking
// to the first played frame and tells the web player once.
package com.longtailvideo.jwplayer.core.tracking;

import android.os.SystemClock;

import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

public class LoadingTracker {
    public final EventSink eventSink;
    public final ExoPlayerController controller;
    public long loadStart = SystemClock.elapsedRealtime();
    public boolean reported;

    public LoadingTracker(EventSink eventSink, ExoPlayerController controller) {
        this.eventSink = eventSink;
        this.controller = controller;
    }

    public void start() {
        if (!reported) {
            reported = true;
            eventSink.runJavascript("triggerEvent('firstFrame', '" + controller.getItemId() + "', " + (SystemClock.elapsedRealtime() - loadStart) + ");");
        }
    }

    public void stop() {
    }

    public void onSeeked() {
        loadStart = SystemClock.elapsedRealtime();
        reported = false;
    }
}
