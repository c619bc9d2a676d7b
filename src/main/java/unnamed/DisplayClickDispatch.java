package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in displayClickListeners.
 */
public final class DisplayClickDispatch implements Runnable {
    public final PlayerEventBridge bridge;

    public DisplayClickDispatch(PlayerEventBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // Listeners are called in the order of displayClickListeners, and there is no payload.
        for (VideoPlayerEvents.OnDisplayClickListener listener : bridge.displayClickListeners) {
            listener.onDisplayClick();
        }
    }
}
