package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in muteListeners.
 */
public final class MuteDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final boolean mute;

    public MuteDispatch(PlayerEventBridge bridge, boolean mute) {
        this.bridge = bridge;
        this.mute = mute;
    }

    /**
     * mute is fixed at construction; two quick toggles post two runnables, each delivering its own
     * value in post order.
     */
    @Override
    public void run() {
        for (VideoPlayerEvents.OnMuteListener listener : bridge.muteListeners) {
            listener.onMute(mute);
        }
    }
}
