package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in playlistCompleteListeners.
 */
public final class PlaylistCompleteDispatch implements Runnable {
    public final PlayerEventBridge bridge;

    public PlaylistCompleteDispatch(PlayerEventBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Carries no data; each posted instance calls every playlist-complete listener once, in
     * iteration order, on the handler thread.
     */
    @Override
    public void run() {
        for (VideoPlayerEvents.OnPlaylistCompleteListener listener : bridge.playlistCompleteListeners) {
            listener.onPlaylistComplete();
        }
    }
}
