/*
 * Stores the bridge, the tag and the ad position. When run, it calls onAdRequest with both on each
 * listener in bridge.adRequestListeners, in iteration order. The collection is read only in run,
 * so it reaches the listeners present at that moment.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adRequestListeners.
 */
public final class AdRequestTagDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String tag;
    public final String adPosition;

    public AdRequestTagDispatch(PlayerEventBridge bridge, String tag, String adPosition) {
        this.bridge = bridge;
        this.tag = tag;
        this.adPosition = adPosition;
    }

    @Override
    public void run() {
        for (AdvertisingEvents.OnAdRequestListener listener : bridge.adRequestListeners) {
            listener.onAdRequest(tag, adPosition);
        }
    }
}
