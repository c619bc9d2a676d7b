package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in seekedListeners.
 */
public final class SeekedDispatch implements Runnable {
    public final PlayerEventBridge bridge;

    public SeekedDispatch(PlayerEventBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // Carries no data: each listener learns only that a seek finished.
        for (VideoPlayerEvents.OnSeekedListener listener : bridge.seekedListeners) {
            listener.onSeeked();
        }
    }
}
