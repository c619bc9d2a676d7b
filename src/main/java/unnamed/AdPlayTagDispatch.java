/*
 * Stores the bridge, the tag and the earlier player state. When run, it calls onAdPlay with both
 * on each listener in bridge.adPlayListeners, in iteration order. The collection is read only in
 * run, so it reaches the listeners present at that moment.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adPlayListeners.
 */
public final class AdPlayTagDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String tag;
    public final PlayerState oldState;

    public AdPlayTagDispatch(PlayerEventBridge bridge, String tag, PlayerState oldState) {
        this.bridge = bridge;
        this.tag = tag;
        this.oldState = oldState;
    }

    @Override
    public void run() {
        for (AdvertisingEvents.OnAdPlayListener listener : bridge.adPlayListeners) {
            listener.onAdPlay(tag, oldState);
        }
    }
}
