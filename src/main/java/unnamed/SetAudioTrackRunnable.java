/*
 * Queued audio-track choice: when run, it applies index to the controller's track selector.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.setAudioTrack: selects the audio track.
 */
public final class SetAudioTrackRunnable implements Runnable {
    public final ExoPlayerController controller;
    public final int index;

    public SetAudioTrackRunnable(ExoPlayerController controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public void run() {
        // With no track selector yet, the choice is dropped, and nothing stores it for later.
        if (controller.trackSelector != null) {
            // The index is passed unchecked, so its valid range is whatever the selector accepts.
            controller.trackSelector.selectTrack(com.longtailvideo.jwplayer.exoplayer.TrackSelector.TYPE_AUDIO, index);
        }
    }
}
