package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adClickListeners.
 */
public final class AdClickTagDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String tag;

    public AdClickTagDispatch(PlayerEventBridge bridge, String tag) {
        this.bridge = bridge;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Listeners are read from the bridge at run time. A listener that throws stops delivery to
        // the rest.
        for (AdvertisingEvents.OnAdClickListener listener : bridge.adClickListeners) {
            listener.onAdClick(tag);
        }
    }
}
