/*
 * Stores the bridge and three strings. When run, it passes tag, creativeType and adPosition
 * unchanged, in that order, to onAdImpression on each listener in bridge.adImpressionListeners,
 * following iteration order. The collection is read only in run, so it reaches the listeners
 * present at that moment.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in adImpressionListeners.
 */
public final class AdImpressionTagDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String tag;
    public final String creativeType;
    public final String adPosition;

    public AdImpressionTagDispatch(PlayerEventBridge bridge, String tag, String creativeType, String adPosition) {
        this.bridge = bridge;
        this.tag = tag;
        this.creativeType = creativeType;
        this.adPosition = adPosition;
    }

    @Override
    public void run() {
        for (AdvertisingEvents.OnAdImpressionListener listener : bridge.adImpressionListeners) {
            listener.onAdImpression(tag, creativeType, adPosition);
        }
    }
}
