package unnamed;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in playListeners.
 */
public final class PlayDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final PlayerState oldState;

    public PlayDispatch(PlayerEventBridge bridge, PlayerState oldState) {
        this.bridge = bridge;
        this.oldState = oldState;
    }

    /**
     * Each onPlay receives the oldState given at construction, in the iteration order of
     * playListeners, on the handler thread.
     */
    @Override
    public void run() {
        for (VideoPlayerEvents.OnPlayListener listener : bridge.playListeners) {
            listener.onPlay(oldState);
        }
    }
}
