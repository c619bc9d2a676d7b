package unnamed;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in bufferListeners.
 */
public final class BufferStateDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final PlayerState oldState;

    public BufferStateDispatch(PlayerEventBridge bridge, PlayerState oldState) {
        this.bridge = bridge;
        this.oldState = oldState;
    }

    @Override
    public void run() {
        // Every listener gets the same previous state, in the order of bufferListeners.
        for (VideoPlayerEvents.OnBufferListener listener : bridge.bufferListeners) {
            listener.onBuffer(oldState);
        }
    }
}
