package unnamed;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.LinkedList;

/**
 * The list behind Sample.playlist; it starts empty.
 */
public final class SamplePlaylist extends LinkedList<PlaylistItem> {
}
