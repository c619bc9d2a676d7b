/*
 * Runnable that, when run, delivers one VisualQuality to each OnVisualQualityListener registered
 * on the bridge.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.adaptive.VisualQuality;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in visualQualityListeners.
 */
public final class VisualQualityDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final VisualQuality quality;

    public VisualQualityDispatch(PlayerEventBridge bridge, VisualQuality quality) {
        this.bridge = bridge;
        this.quality = quality;
    }

    @Override
    public void run() {
        // The list is read when run executes, not when posted; every listener gets the same
        // quality object, and an empty list delivers nothing.
        for (VideoPlayerEvents.OnVisualQualityListener listener : bridge.visualQualityListeners) {
            listener.onVisualQuality(quality);
        }
    }
}
