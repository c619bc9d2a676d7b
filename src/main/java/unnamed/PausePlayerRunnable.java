/*
 * Pauses the controller's player when the posted Runnable runs, and does nothing if playerControl
 * is null at that moment.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.pause.
 */
public final class PausePlayerRunnable implements Runnable {
    public final ExoPlayerController controller;

    public PausePlayerRunnable(ExoPlayerController controller) {
        this.controller = controller;

    }

    @Override
    public void run() {
        if (controller.playerControl != null) {
            // wasPaused is set just before pausing, and only when a player exists.
            controller.wasPaused = true;
            controller.playerControl.pause();
        }
    }
}
