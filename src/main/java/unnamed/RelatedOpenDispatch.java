package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in relatedOpenListeners.
 */
public final class RelatedOpenDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final RelatedOpenEvent event;

    public RelatedOpenDispatch(PlayerEventBridge bridge, RelatedOpenEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // Every listener gets the same event object, one call each, in the list's order.
        for (VideoPlayerEvents.OnRelatedOpenListener listener : bridge.relatedOpenListeners) {
            listener.onRelatedOpen(event);
        }
    }
}
