/*
 * Delivers one list of available audio tracks, fixed at construction, to each listener in the
 * bridge's audioTracksListeners when run.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import java.util.List;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in audioTracksListeners.
 */
public final class AudioTracksDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final List<AudioTrack> audioTracks;

    public AudioTracksDispatch(PlayerEventBridge bridge, List<AudioTrack> audioTracks) {
        this.bridge = bridge;
        this.audioTracks = audioTracks;
    }

    @Override
    public void run() {
        for (VideoPlayerEvents.OnAudioTracksListener listener : bridge.audioTracksListeners) {
            // Every listener gets the same List object the constructor received, with no copy
            // made. A listener that changes the list affects the listeners after it.
            listener.onAudioTracks(audioTracks);
        }
    }
}
