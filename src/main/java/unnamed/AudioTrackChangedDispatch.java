/*
 * Delivers one audio-track change, with the track number fixed at construction, to two listener
 * lists of the bridge. Each audioTrackChangeListeners entry is called first, then each
 * audioTrackChangedListeners entry, all with the same value.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in audioTrackChangeListeners and audioTrackChangedListeners.
 */
public final class AudioTrackChangedDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final int track;

    public AudioTrackChangedDispatch(PlayerEventBridge bridge, int track) {
        this.bridge = bridge;
        this.track = track;
    }

    @Override
    public void run() {
        for (VideoPlayerEvents.OnAudioTrackChangeListener listener : bridge.audioTrackChangeListeners) {
            listener.onAudioTrackChange(track);
        }
        // Runs only after the first loop has finished, so a listener that throws there keeps this
        // loop from running.
        for (VideoPlayerEvents.OnAudioTrackChangedListener listener : bridge.audioTrackChangedListeners) {
            listener.onAudioTrackChanged(track);
        }
    }
}
