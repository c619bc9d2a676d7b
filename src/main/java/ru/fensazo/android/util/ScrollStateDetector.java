/*
 * Converts touch and view-tree scroll events into RecyclerView scroll-state callbacks. The first
 * non-up touch event after a release reports DRAGGING, and ACTION_UP reports SETTLING. After every
 * scroll change and every release, message 0 is posted to the handler 100 ms later. handler and
 * scrollListener must be set before any event arrives, and the RecyclerView argument is always
 * null.
 */
package ru.fensazo.android.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollStateDetector implements View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener{

    public long lastScrollTime;
    public boolean touching;

    public Handler handler;
    public RecyclerView.OnScrollListener scrollListener;

    @Override
    public void onScrollChanged() {
        // Records the scroll time before posting, so the handler can compare it with the current
        // time.
        lastScrollTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            scrollListener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_SETTLING);
            touching = false;
            handler.sendEmptyMessageDelayed(0, 100);
        } else {
            if (touching == false) {
                scrollListener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_DRAGGING);
                touching = true;
            }
        }
        // Returns false so the view still handles the touch itself.
        return false;
    }
}
