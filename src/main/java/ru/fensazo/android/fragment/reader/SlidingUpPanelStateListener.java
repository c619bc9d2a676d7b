/*
 * Reduces the sliding panel's callbacks to one boolean. Slide progress is ignored, and each state
 * change reports only whether the new state is EXPANDED.
 */
package ru.fensazo.android.fragment.reader;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Tells a PanelStateChangeListener whether the sliding panel is expanded after each state change.
 */
public final class SlidingUpPanelStateListener implements SlidingUpPanelLayout.PanelSlideListener {
    public final PanelStateChangeListener listener;

    public SlidingUpPanelStateListener(PanelStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {}

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        // Any state other than EXPANDED, including dragging, reports false, and the previous state
        // is not used.
        listener.onPanelStateChanged(newState == SlidingUpPanelLayout.PanelState.EXPANDED);
    }
}
