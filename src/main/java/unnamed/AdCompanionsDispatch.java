/*
 * Stores the bridge and the event. When run, it calls onAdCompanions with that same event on each
 * listener in bridge.adCompanionsListeners, in iteration order. The collection is read only in
 * run, so it reaches the listeners present at that moment.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.AdCompanionEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adCompanionsListeners.
 */
public final class AdCompanionsDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final AdCompanionEvent event;

    public AdCompanionsDispatch(PlayerEventBridge bridge, AdCompanionEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        for (AdvertisingEvents.OnAdCompanionsListener listener : bridge.adCompanionsListeners) {
            listener.onAdCompanions(event);
        }
    }
}
