package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in errorListeners.
 */
public final class ErrorMessageDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String message;

    public ErrorMessageDispatch(PlayerEventBridge bridge, String message) {
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public void run() {
        // Every listener gets the same message text, in the order of errorListeners.
        for (VideoPlayerEvents.OnErrorListener listener : bridge.errorListeners) {
            listener.onError(message);
        }
    }
}
