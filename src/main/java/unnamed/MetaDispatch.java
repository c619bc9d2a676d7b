package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.meta.Metadata;

/**
 * Posted by PlayerEventBridge on its handler: hands the event to every listener registered in metaListeners.
 */
public final class MetaDispatch implements Runnable {
    public final PlayerEventBridge bridge;
    public final Metadata meta;

    public MetaDispatch(PlayerEventBridge bridge, Metadata meta) {
        this.bridge = bridge;
        this.meta = meta;
    }

    /**
     * Listeners get the Metadata passed to the constructor, not whatever the bridge holds when
     * this runs.
     */
    @Override
    public void run() {
        for (VideoPlayerEvents.OnMetaListener listener : bridge.metaListeners) {
            listener.onMeta(meta);
        }
    }
}
