package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdClickEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adClickListenersV2.
 */
public final class AdClickEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdClickEvent event;

    public AdClickEventDispatch(PlayerEventBridge bridge, AdClickEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // The list is read when this runs, not when posted. An exception thrown by one listener
        // skips the listeners after it.
        for (AdvertisingEvents.OnAdClickListenerV2 listener : bridge.adClickListenersV2) {
            listener.onAdClick(event);
        }
    }
}
