/*
 * Runnable that, when run, delivers one RelatedCloseEvent to each OnRelatedCloseListener on the
 * bridge, in the list's iteration order.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in relatedCloseListeners.
 */
public final class RelatedCloseDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final RelatedCloseEvent event;

    public RelatedCloseDispatch(PlayerEventBridge bridge, RelatedCloseEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // The list is read when run executes, not when the runnable is posted; an empty list
        // delivers nothing.
        for (VideoPlayerEvents.OnRelatedCloseListener listener : bridge.relatedCloseListeners) {
            listener.onRelatedClose(event);
        }
    }
}
