/*
 * Carries one ad-time event's tag, position, duration and sequence, fixed at construction. When
 * run, it calls onAdTime with them on each listener in the bridge's adTimeListeners, in the list's
 * order.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adTimeListeners.
 */
public final class AdTimeTagDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String tag;
    public final long position;
    public final long duration;
    public final int sequence;

    public AdTimeTagDispatch(PlayerEventBridge bridge, String tag, long position, long duration, int sequence) {
        this.bridge = bridge;
        this.tag = tag;
        this.position = position;
        this.duration = duration;
        this.sequence = sequence;
    }

    @Override
    public void run() {
        // The list is read from the bridge when run executes, so it holds whoever is registered at
        // that moment, not when the task was built.
        for (AdvertisingEvents.OnAdTimeListener listener : bridge.adTimeListeners) {
            listener.onAdTime(tag, position, duration, sequence);
        }
    }
}
