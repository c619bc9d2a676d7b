package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adRequestListenersV2.
 */
public final class AdRequestEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdRequestEvent event;

    public AdRequestEventDispatch(PlayerEventBridge bridge, AdRequestEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // The list is read when this runs, not when posted. An exception thrown by one listener
        // skips the listeners after it.
        for (AdvertisingEvents.OnAdRequestListenerV2 listener : bridge.adRequestListenersV2) {
            listener.onAdRequest(event);
        }
    }
}
