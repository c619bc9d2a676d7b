/*
 * Queued resume: when run, it restarts playback through the controller's playerControl.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.resume.
 */
public final class ResumePlayerRunnable implements Runnable {
    public final ExoPlayerController controller;

    public ResumePlayerRunnable(ExoPlayerController controller) {
        this.controller = controller;

    }

    @Override
    public void run() {
        // A null playerControl drops the resume; nothing keeps it for later.
        if (controller.playerControl != null) {
            controller.playerControl.start();
        }
    }
}
