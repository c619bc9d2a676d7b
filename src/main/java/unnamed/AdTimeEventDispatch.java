package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adTimeListenersV2.
 */
public final class AdTimeEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdTimeEvent event;

    public AdTimeEventDispatch(PlayerEventBridge bridge, AdTimeEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // The list is read when this runs, not when posted. An exception thrown by one listener
        // skips the listeners after it.
        for (AdvertisingEvents.OnAdTimeListenerV2 listener : bridge.adTimeListenersV2) {
            listener.onAdTime(event);
        }
    }
}
