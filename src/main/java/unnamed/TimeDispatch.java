package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in timeListeners.
 */
public final class TimeDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final long position;
    public final long duration;

    public TimeDispatch(PlayerEventBridge bridge, long position, long duration) {
        this.bridge = bridge;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Position and duration are handed on unchanged; the same pair reaches every listener, in
        // the list's order.
        for (VideoPlayerEvents.OnTimeListener listener : bridge.timeListeners) {
            listener.onTime(position, duration);
        }
    }
}
