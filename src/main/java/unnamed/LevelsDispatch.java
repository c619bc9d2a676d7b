/*
 * Delivers one list of quality levels first to the quality-levels listeners and then to the levels
 * listeners. All of them receive the very same List reference, so a change one listener makes to
 * it is seen by those after it.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import java.util.List;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in qualityLevelsListeners and levelsListeners.
 */
public final class LevelsDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    /**
     * Held as passed in; the constructor makes no copy.
     */
    public final List<QualityLevel> levels;

    public LevelsDispatch(PlayerEventBridge bridge, List<QualityLevel> levels) {
        this.bridge = bridge;
        this.levels = levels;
    }

    @Override
    public void run() {
        for (VideoPlayerEvents.OnQualityLevelsListener listener : bridge.qualityLevelsListeners) {
            listener.onQualityLevels(levels);
        }
        // Starts only after every quality-levels listener has returned.
        for (VideoPlayerEvents.OnLevelsListener listener : bridge.levelsListeners) {
            listener.onLevels(levels);
        }
    }
}
