package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adPauseListenersV2.
 */
public final class AdPauseEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdPauseEvent event;

    public AdPauseEventDispatch(PlayerEventBridge bridge, AdPauseEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // The list is read when this runs, not when posted. An exception thrown by one listener
        // skips the listeners after it.
        for (AdvertisingEvents.OnAdPauseListenerV2 listener : bridge.adPauseListenersV2) {
            listener.onAdPause(event);
        }
    }
}
