package unnamed;

import com.longtailvideo.jwplayer.core.jsbridge.SafeRegionBridge;

/**
 * Posted by SafeRegionBridge.onSafeRegion: hands the region the page reported to the player.
 */
public final class SetSafeRegionRunnable implements Runnable {
    public final SafeRegionBridge bridge;
    public final String safeRegion;

    public SetSafeRegionRunnable(SafeRegionBridge bridge, String safeRegion) {
        this.bridge = bridge;
        this.safeRegion = safeRegion;
    }

    @Override
    public void run() {
        // The region string goes on unparsed, exactly as the page sent it, on the handler's
        // thread.
        bridge.player.setSafeRegion(safeRegion);
    }
}
