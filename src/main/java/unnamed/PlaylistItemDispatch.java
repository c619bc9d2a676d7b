/*
 * Delivers a playlist item and its index to each listener in the bridge's playlistItemListeners,
 * in iteration order.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in playlistItemListeners.
 */
public final class PlaylistItemDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    /**
     * Index and item are captured when the Runnable is created, so listeners receive the values
     * given at posting.
     */
    public final int index;
    public final PlaylistItem item;

    public PlaylistItemDispatch(PlayerEventBridge bridge, int index, PlaylistItem item) {
        this.bridge = bridge;
        this.index = index;
        this.item = item;
    }

    @Override
    public void run() {
        for (VideoPlayerEvents.OnPlaylistItemListener listener : bridge.playlistItemListeners) {
            listener.onPlaylistItem(index, item);
        }
    }
}
