package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adCompleteListeners.
 */
public final class AdCompleteTagDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String tag;

    public AdCompleteTagDispatch(PlayerEventBridge bridge, String tag) {
        this.bridge = bridge;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Listeners are read from the bridge at run time. An exception thrown by one listener
        // stops delivery to the rest.
        for (AdvertisingEvents.OnAdCompleteListener listener : bridge.adCompleteListeners) {
            listener.onAdComplete(tag);
        }
    }
}
