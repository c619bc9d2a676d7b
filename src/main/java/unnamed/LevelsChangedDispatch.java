/*
 * Carries the current quality index to two groups of listeners in order. Each quality-change
 * listener is called first, then each levels-changed listener, and all receive the same value.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in qualityChangeListeners and levelsChangedListeners.
 */
public final class LevelsChangedDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    /**
     * Index of the quality level in use, captured when the Runnable is created and passed
     * unchanged to both listener types.
     */
    public final int currentQuality;

    public LevelsChangedDispatch(PlayerEventBridge bridge, int currentQuality) {
        this.bridge = bridge;
        this.currentQuality = currentQuality;
    }

    @Override
    public void run() {
        for (VideoPlayerEvents.OnQualityChangeListener listener : bridge.qualityChangeListeners) {
            listener.onQualityChange(currentQuality);
        }
        // Reached only after every quality-change listener has returned; an exception thrown by
        // one of them ends run before this loop.
        for (VideoPlayerEvents.OnLevelsChangedListener listener : bridge.levelsChangedListeners) {
            listener.onLevelsChanged(currentQuality);
        }
    }
}
