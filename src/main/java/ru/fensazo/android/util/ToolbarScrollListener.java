/*
 * Slides a toolbar up as a RecyclerView scrolls down and back as it scrolls up. It does this by
 * translating the toolbar by a smoothed offset, held between 0 and the toolbar height.
 */
package ru.fensazo.android.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ToolbarScrollListener extends RecyclerView.OnScrollListener {

    public final View toolbar;
    public final int maxOffset;

    public int scrollOffset = 0;
    public float accumulatedOffset;

    public ToolbarScrollListener(@NonNull View toolbar) {
        this.toolbar = toolbar;
        // Read once here, so later changes to the toolbar height are not picked up.
        maxOffset = AndroidUtils.getToolbarHeight();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Smooths scrolling by halving a running sum; the int += float truncates. Example: from 0,
        // dy 10 gives 5 and offset 5; another dy 10 gives 7.5 and offset 12.
        accumulatedOffset += dy;
        accumulatedOffset /= 2;
        scrollOffset += accumulatedOffset;
        clampOffset();
        toolbar.setTranslationY(-scrollOffset);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * Shows the full toolbar; the smoothing sum is left as it is.
     */
    public void resetOffset() {
        scrollOffset = 0;
        toolbar.setTranslationY(scrollOffset);
    }

    /**
     * Keeps the offset between 0 and the toolbar height, so the toolbar is never hidden past its
     * own height.
     */
    public final void clampOffset() {
        if (scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
        } else if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }
}
