package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in setupErrorListeners.
 */
public final class SetupErrorDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final String message;

    public SetupErrorDispatch(PlayerEventBridge bridge, String message) {
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public void run() {
        // Every listener gets the same message, in the list's order; no listener is removed after
        // the error.
        for (VideoPlayerEvents.OnSetupErrorListener listener : bridge.setupErrorListeners) {
            listener.onSetupError(message);
        }
    }
}
