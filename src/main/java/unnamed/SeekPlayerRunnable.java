package unnamed;

import com.longtailvideo.jwplayer.core.player.ExoPlayerController;

/**
 * Posted by ExoPlayerController.setPosition: seeks the item's player.
 */
public final class SeekPlayerRunnable implements Runnable {
    public final ExoPlayerController controller;
    public final float position;

    public SeekPlayerRunnable(ExoPlayerController controller, float position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void run() {
        // The position comes in seconds. Before a player is attached it becomes the start position; on a
        // DVR stream it is taken from the start of the window.
        long positionMs = (long) (position * 1000);
        // Without a player nothing is seeked and seekPending is left as it was.
        if (controller.mediaPlayer == null) {
            controller.startPosition = positionMs;
            return;
        }
        // For example 12.5 s becomes 12500 ms; fractions below a millisecond are cut. On DVR the
        // range and seek offsets are added before the int cast.
        controller.seekPending = true;
        controller.playerControl.seekTo((int) (controller.isDvr ? positionMs + controller.rangeOffset + controller.seekOffset : positionMs));
    }
}
