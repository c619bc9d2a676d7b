package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.setCurrentQuality: selects the video quality and keeps it for the next load.
 */
public final class SetCurrentQualityRunnable implements Runnable {
    public final ExoPlayerController controller;
    public final int index;

    public SetCurrentQualityRunnable(ExoPlayerController controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public void run() {
        // Stored first, whether or not a selector exists, so the choice outlives this player and
        // applies to the next load.
        controller.qualityIndex = index;
        if (controller.trackSelector != null) {
            controller.trackSelector.selectTrack(com.longtailvideo.jwplayer.exoplayer.TrackSelector.TYPE_VIDEO, index);
        }
    }
}
