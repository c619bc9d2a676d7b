package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in beforeCompleteListeners.
 */
public final class BeforeCompleteDispatch implements Runnable {
    public final PlayerEventBridge bridge;

    public BeforeCompleteDispatch(PlayerEventBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // Listeners are called in the order of beforeCompleteListeners, and there is no payload.
        for (AdvertisingEvents.OnBeforeCompleteListener listener : bridge.beforeCompleteListeners) {
            listener.onBeforeComplete();
        }
    }
}
