/*
 * Smooth scroller whose direction comes from the owning layout manager. Its pace is scaled by the
 * manager's scrollSpeed, which is read again on each speed calculation.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

import ru.fensazo.android.mediaplayer.AudioBookFragment;

/**
 * Used by AudioBookFragment's layout manager for scrollToPositionWithOffset (and, as
 * PositionSpeedScroller, for smoothScrollToPosition): scrolls scrollSpeed times slower than a plain LinearSmoothScroller.
 */
public class FlingSpeedScroller extends LinearSmoothScroller {
    public final AudioBookFragment.VariableScrollSpeedLinearLayoutManager layoutManager;

    public FlingSpeedScroller(AudioBookFragment.VariableScrollSpeedLinearLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // calculateSpeedPerPixel returns milliseconds per pixel, so multiplying by scrollSpeed
        // slows the scroll. With scrollSpeed 4, each pixel takes four times as long; with 1, the
        // stock speed stays.
        return super.calculateSpeedPerPixel(displayMetrics) * layoutManager.scrollSpeed;
    }
}
