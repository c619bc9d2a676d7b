package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in seekListeners.
 */
public final class SeekDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final int position;
    public final int offset;

    public SeekDispatch(PlayerEventBridge bridge, int position, int offset) {
        this.bridge = bridge;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public void run() {
        // Position and offset are handed on unchanged; every listener sees the same pair, in the
        // list's order.
        for (VideoPlayerEvents.OnSeekListener listener : bridge.seekListeners) {
            listener.onSeek(position, offset);
        }
    }
}
