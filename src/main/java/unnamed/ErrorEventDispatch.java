package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in errorListenersV2.
 */
public final class ErrorEventDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final ErrorEvent event;

    public ErrorEventDispatch(PlayerEventBridge bridge, ErrorEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // Every listener gets the same error event, in the order of errorListenersV2.
        for (VideoPlayerEvents.OnErrorListenerV2 listener : bridge.errorListenersV2) {
            listener.onError(event);
        }
    }
}
