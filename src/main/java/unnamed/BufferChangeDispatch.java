/*
 * Delivers one BufferChangeEvent, fixed at construction, to each listener in the bridge's
 * bufferChangeListeners when run. All of them receive the same event object, in the list's order.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in bufferChangeListeners.
 */
public final class BufferChangeDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final BufferChangeEvent event;

    public BufferChangeDispatch(PlayerEventBridge bridge, BufferChangeEvent event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        for (VideoPlayerEvents.OnBufferChangeListener listener : bridge.bufferChangeListeners) {
            listener.onBufferChange(event);
        }
    }
}
