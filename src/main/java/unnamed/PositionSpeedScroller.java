package unnamed;

import android.content.Context;

import ru.fensazo.android.mediaplayer.AudioBookFragment;

/**
 * Used by AudioBookFragment's layout manager for smoothScrollToPosition: the same slowed scroll as
 * FlingSpeedScroller.
 */
public final class PositionSpeedScroller extends FlingSpeedScroller {
    /**
     * Nothing is overridden: speed and behaviour come entirely from FlingSpeedScroller.
     */
    public PositionSpeedScroller(AudioBookFragment.VariableScrollSpeedLinearLayoutManager layoutManager, Context context) {
        super(layoutManager, context);
    }
}
