package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adPlayListenersV2.
 */
public final class AdPlayEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdPlayEvent event;

    public AdPlayEventDispatch(PlayerEventBridge bridge, AdPlayEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // The list is read when this runs, not when posted. An exception thrown by one listener
        // skips the listeners after it.
        for (AdvertisingEvents.OnAdPlayListenerV2 listener : bridge.adPlayListenersV2) {
            listener.onAdPlay(event);
        }
    }
}
