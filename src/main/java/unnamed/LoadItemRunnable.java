package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.load: starts loading the item's file (set by PlayerBase.load) at the given position; setAutoStart decides whether it plays.
 */
public final class LoadItemRunnable implements Runnable {
    public final ExoPlayerController controller;
    public final String mimeType;
    public final float position;

    public LoadItemRunnable(ExoPlayerController controller, String mimeType, float position) {
        this.controller = controller;
        this.mimeType = mimeType;
        this.position = position;
    }

    @Override
    public void run() {
        // The position comes in seconds; the start position is kept in ms.
        controller.resetState();
        // Non-positive positions store -1 instead of a time; e.g. 12.5 s becomes 12500 ms.
        controller.startPosition = position > 0 ? (long) (position * 1000) : -1;
        // Cleared after the reset and before playback starts, so the new item counts as not yet
        // loaded.
        controller.itemLoadedCalled = false;
        controller.startPlayback(false);
    }
}
