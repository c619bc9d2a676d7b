/*
 * Wraps a single call to controller.release(false), so the release can be queued and run later; it
 * holds no state but the controller.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.stop: releases the item's player.
 */
public final class ReleasePlayerRunnable implements Runnable {
    public final ExoPlayerController controller;

    public ReleasePlayerRunnable(ExoPlayerController controller) {
        this.controller = controller;

    }

    @Override
    public void run() {
        controller.release(false);
    }
}
