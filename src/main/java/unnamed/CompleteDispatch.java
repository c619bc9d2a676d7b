package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in completeListeners.
 */
public final class CompleteDispatch implements Runnable {
    public final PlayerEventBridge bridge;

    public CompleteDispatch(PlayerEventBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // Listeners are called in the order of completeListeners, and there is no payload.
        for (VideoPlayerEvents.OnCompleteListener listener : bridge.completeListeners) {
            listener.onComplete();
        }
    }
}
