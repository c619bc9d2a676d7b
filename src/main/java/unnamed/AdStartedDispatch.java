/*
 * Stores the bridge, the tag and the creative type. When run, it calls onAdStarted with both on
 * each listener in bridge.adStartedListeners, in iteration order. The collection is read only in
 * run, so it reaches the listeners present at that moment.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adStartedListeners.
 */
public final class AdStartedDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String tag;
    public final String creativeType;

    public AdStartedDispatch(PlayerEventBridge bridge, String tag, String creativeType) {
        this.bridge = bridge;
        this.tag = tag;
        this.creativeType = creativeType;
    }

    @Override
    public void run() {
        for (AdvertisingEvents.OnAdStartedListener listener : bridge.adStartedListeners) {
            listener.onAdStarted(tag, creativeType);
        }
    }
}
