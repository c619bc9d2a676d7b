package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in firstFrameListeners.
 */
public final class FirstFrameDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final int loadTime;

    public FirstFrameDispatch(PlayerEventBridge bridge, int loadTime) {
        this.bridge = bridge;
        this.loadTime = loadTime;
    }

    @Override
    public void run() {
        // Every listener gets the same load time, in the order of firstFrameListeners.
        for (VideoPlayerEvents.OnFirstFrameListener listener : bridge.firstFrameListeners) {
            listener.onFirstFrame(loadTime);
        }
    }
}
