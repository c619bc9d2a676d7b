// Stand-in for com.sothree.slidinguppanel.SlidingUpPanelLayout (Maven Central serves only a
// pre-AndroidX build): a plain layout whose second child is the panel; the panel state shows,
// hides or expands it, a tap on the panel toggles expanded/collapsed, and listeners hear each change.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private PanelState state = PanelState.COLLAPSED;
    private final List<PanelSlideListener> listeners = new ArrayList<>();

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = getPanel();
        if (panel != null) panel.setOnClickListener(v -> setPanelState(
                state == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED));
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // A null or DRAGGING state is silently ignored here, whereas the library throws
        // IllegalArgumentException.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) return;
        PanelState previous = state;
        state = newState;
        View panel = getPanel();
        if (panel == null) return;
        panel.setVisibility(newState == PanelState.HIDDEN ? View.GONE : View.VISIBLE);
        // Listeners hear one offset, 0 or 1, right away; the library, once laid out, animates the
        // slide and reports it step by step.
        float offset = newState == PanelState.EXPANDED ? 1f : 0f;
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelSlide(panel, offset);
            l.onPanelStateChanged(panel, previous, newState);
        }
    }
}
