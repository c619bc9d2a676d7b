/*
 * Delivers one caption list, fixed at construction, to each listener in the bridge's
 * captionsListListeners when run. All of them receive the same List reference, in the list's
 * order.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.captions.Caption;
import java.util.List;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in captionsListListeners.
 */
public final class CaptionsListDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final List<Caption> captions;

    public CaptionsListDispatch(PlayerEventBridge bridge, List<Caption> captions) {
        this.bridge = bridge;
        this.captions = captions;
    }

    @Override
    public void run() {
        // With no registered listeners, run does nothing.
        for (VideoPlayerEvents.OnCaptionsListListener listener : bridge.captionsListListeners) {
            listener.onCaptionsList(captions);
        }
    }
}
