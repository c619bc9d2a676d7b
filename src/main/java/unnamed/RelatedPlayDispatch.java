package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in relatedPlayListeners.
 */
public final class RelatedPlayDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final RelatedPlayEvent event;

    public RelatedPlayDispatch(PlayerEventBridge bridge, RelatedPlayEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // Every listener gets the same event object, one call each, in the list's order.
        for (VideoPlayerEvents.OnRelatedPlayListener listener : bridge.relatedPlayListeners) {
            listener.onRelatedPlay(event);
        }
    }
}
