package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in beforePlayListeners.
 */
public final class BeforePlayDispatch implements Runnable {
    public final PlayerEventBridge bridge;

    public BeforePlayDispatch(PlayerEventBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // Listeners are called in the order of beforePlayListeners, and there is no payload.
        for (AdvertisingEvents.OnBeforePlayListener listener : bridge.beforePlayListeners) {
            listener.onBeforePlay();
        }
    }
}
