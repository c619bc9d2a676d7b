package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adErrorListeners.
 */
public final class AdErrorDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String tag;
    public final String message;

    public AdErrorDispatch(PlayerEventBridge bridge, String tag, String message) {
        this.bridge = bridge;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        // The list is read when this runs, not when posted. An exception thrown by one listener
        // skips the listeners after it.
        for (AdvertisingEvents.OnAdErrorListener listener : bridge.adErrorListeners) {
            listener.onAdError(tag, message);
        }
    }
}
