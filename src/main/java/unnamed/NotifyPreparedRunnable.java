package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.attachPlayer once the item's player is attached.
 */
public final class NotifyPreparedRunnable implements Runnable {
    public final ExoPlayerController controller;

    /**
     * Posted rather than called directly, so listeners hear onPrepared from the controller's
     * handler, not from inside attachPlayer.
     */
    public NotifyPreparedRunnable(ExoPlayerController controller) {
        this.controller = controller;

    }

    @Override
    public void run() {
        // Tells the listeners that a player is attached for the item.
        for (ExoPlayerController.PlaybackListener listener : controller.listeners) {
            listener.onPrepared();
        }
    }
}
