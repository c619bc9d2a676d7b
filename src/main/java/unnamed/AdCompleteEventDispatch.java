/*
 * Stores the bridge and the event. When run, it calls onAdComplete with that same event on each
 * listener in bridge.adCompleteListenersV2, in iteration order. The collection is read only in
 * run, so it reaches the listeners present at that moment.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adCompleteListenersV2.
 */
public final class AdCompleteEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdCompleteEvent event;

    public AdCompleteEventDispatch(PlayerEventBridge bridge, AdCompleteEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        for (AdvertisingEvents.OnAdCompleteListenerV2 listener : bridge.adCompleteListenersV2) {
            listener.onAdComplete(event);
        }
    }
}
