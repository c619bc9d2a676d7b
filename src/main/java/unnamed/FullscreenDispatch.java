package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in fullscreenListeners.
 */
public final class FullscreenDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final boolean fullscreen;

    public FullscreenDispatch(PlayerEventBridge bridge, boolean fullscreen) {
        this.bridge = bridge;
        this.fullscreen = fullscreen;
    }

    @Override
    public void run() {
        // Every listener gets the same fullscreen flag, in the order of fullscreenListeners.
        for (VideoPlayerEvents.OnFullscreenListener listener : bridge.fullscreenListeners) {
            listener.onFullscreen(fullscreen);
        }
    }
}
