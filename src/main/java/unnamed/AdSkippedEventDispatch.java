package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adSkippedListenersV2.
 */
public final class AdSkippedEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdSkippedEvent event;

    public AdSkippedEventDispatch(PlayerEventBridge bridge, AdSkippedEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // The list is read when this runs, not when posted. An exception thrown by one listener
        // skips the listeners after it.
        for (AdvertisingEvents.OnAdSkippedListenerV2 listener : bridge.adSkippedListenersV2) {
            listener.onAdSkipped(event);
        }
    }
}
