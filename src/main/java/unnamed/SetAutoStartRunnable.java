package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.setAutoStart: whether the loaded item plays as soon as it is ready.
 */
public final class SetAutoStartRunnable implements Runnable {
    public final ExoPlayerController controller;
    public final boolean autoStart;

    public SetAutoStartRunnable(ExoPlayerController controller, boolean autoStart) {
        this.controller = controller;
        this.autoStart = autoStart;
    }

    @Override
    public void run() {
        // Affects only a player already created, otherwise dropped. On a ready player it starts or
        // pauses playback at once.
        if (controller.mediaPlayer != null) {
            controller.mediaPlayer.exoPlayer.setPlayWhenReady(autoStart);
        }
    }
}
