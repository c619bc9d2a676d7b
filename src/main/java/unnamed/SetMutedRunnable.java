/*
 * Queued mute switch for the controller's player.
 */
package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.setMuted: mutes or unmutes the item's player.
 */
public final class SetMutedRunnable implements Runnable {
    public final ExoPlayerController controller;
    public final boolean mute;

    public SetMutedRunnable(ExoPlayerController controller, boolean mute) {
        this.controller = controller;
        this.mute = mute;
    }

    @Override
    public void run() {
        // With no player attached the call does nothing, and the mute state is not kept.
        if (controller.mediaPlayer != null) {
            // Mute maps to volume 0 and unmute to full volume 1, applied to both channel
            // arguments; an earlier partial volume is not restored.
            float volume = mute ? 0f : 1f;
            controller.mediaPlayer.exoPlayer.mediaPlayer.setVolume(volume, volume);
        }
    }
}
