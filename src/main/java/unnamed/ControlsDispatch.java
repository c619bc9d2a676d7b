package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.ControlsEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in controlsListeners.
 */
public final class ControlsDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final ControlsEvent event;

    public ControlsDispatch(PlayerEventBridge bridge, ControlsEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // Every listener gets the same event object, in the order of controlsListeners.
        for (VideoPlayerEvents.OnControlsListener listener : bridge.controlsListeners) {
            listener.onControls(event);
        }
    }
}
