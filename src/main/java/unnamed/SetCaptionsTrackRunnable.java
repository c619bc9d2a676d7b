package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.setCaptionsTrack: selects the captions track.
 */
public final class SetCaptionsTrackRunnable implements Runnable {
    public final ExoPlayerController controller;
    public final int index;

    public SetCaptionsTrackRunnable(ExoPlayerController controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public void run() {
        // Until a player is attached the track waits in pendingCaptionsIndex (applied in attachPlayer).
        if (controller.trackSelector == null) {
            controller.pendingCaptionsIndex = index;
        } else {
            // An attached selector takes the index at once; pendingCaptionsIndex keeps whatever it
            // held.
            controller.trackSelector.selectTrack(com.longtailvideo.jwplayer.exoplayer.TrackSelector.TYPE_TEXT, index);
        }
    }
}
