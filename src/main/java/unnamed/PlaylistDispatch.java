/*
 * Delivers a playlist to each listener in the bridge's playlistListeners, in iteration order, on
 * the thread that runs this Runnable.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import java.util.List;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in playlistListeners.
 */
public final class PlaylistDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    /**
     * The same list instance is passed to every listener; no copy is made here.
     */
    public final List<PlaylistItem> playlist;

    public PlaylistDispatch(PlayerEventBridge bridge, List<PlaylistItem> playlist) {
        this.bridge = bridge;
        this.playlist = playlist;
    }

    @Override
    public void run() {
        // Iterates the bridge's collection as it is at run time, not at posting, so it includes
        // listeners added in between.
        for (VideoPlayerEvents.OnPlaylistListener listener : bridge.playlistListeners) {
            listener.onPlaylist(playlist);
        }
    }
}
