/*
 * Delivers one caption change to two listener lists, with the index and caption list fixed at
 * construction. Each captionsChangeListeners entry is called first, then each
 * captionsChangedListeners entry, all with the same index and list.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.captions.Caption;
import java.util.List;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in captionsChangeListeners and captionsChangedListeners.
 */
public final class CaptionsChangedDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final int index;
    public final List<Caption> captions;

    public CaptionsChangedDispatch(PlayerEventBridge bridge, int index, List<Caption> captions) {
        this.bridge = bridge;
        this.index = index;
        this.captions = captions;
    }

    @Override
    public void run() {
        // Both lists are read from the bridge when run executes, so listeners registered after the
        // task was created still receive the event.
        for (VideoPlayerEvents.OnCaptionsChangeListener listener : bridge.captionsChangeListeners) {
            listener.onCaptionsChange(index, captions);
        }
        for (VideoPlayerEvents.OnCaptionsChangedListener listener : bridge.captionsChangedListeners) {
            listener.onCaptionsChanged(index, captions);
        }
    }
}
