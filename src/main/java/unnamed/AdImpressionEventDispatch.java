/*
 * Stores the bridge and the event. When run, it calls onAdImpression with that same event on each
 * listener in bridge.adImpressionListenersV2, in iteration order. The collection is read only in
 * run, so it reaches the listeners present at that moment.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adImpressionListenersV2.
 */
public final class AdImpressionEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdImpressionEvent event;

    public AdImpressionEventDispatch(PlayerEventBridge bridge, AdImpressionEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        for (AdvertisingEvents.OnAdImpressionListenerV2 listener : bridge.adImpressionListenersV2) {
            listener.onAdImpression(event);
        }
    }
}
