/*
 * Extends the standard view pager so horizontal swipes are kept from the parent. A gesture
 * detector watches each touch gesture. Once it reports a mostly horizontal scroll, the pager asks
 * its parent to stop intercepting until the finger lifts or the gesture is cancelled. With fewer
 * than two pages, move events skip this detection.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SmartViewPager extends ViewPager {
    public SmartViewPager(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new HorizontalGestureListener());
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new HorizontalGestureListener());
    }

    public GestureDetector gestureDetector;
    public boolean gestureHandled = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        PagerAdapter adapter = getAdapter();
        // A missing adapter falls through to the normal handling.
        if (adapter != null && adapter.getCount() < 2 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return super.onInterceptTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        PagerAdapter adapter = getAdapter();

        // to pass Scroll events to activity
        if (adapter != null && adapter.getCount() < 2 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(ev);
        }

        // Latches once a horizontal scroll is seen; reset when the gesture ends with a lift or a
        // cancel.
        if (!gestureHandled) {
            gestureHandled = gestureDetector.onTouchEvent(ev);
        }

        // Resetting here means the next gesture starts undecided again.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            gestureHandled = false;
        }

        // This is sent on every event reaching this point. It is false until a horizontal scroll
        // is seen, and again after lift or cancel.
        getParent().requestDisallowInterceptTouchEvent(gestureHandled);
        return super.onTouchEvent(ev);
    }

    // reports horizontal scrolls, so the parent stops intercepting
    // touch events for the rest of the gesture
    private class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll counts as horizontal only if it is strictly wider than tall. A diagonal
            // step of equal parts does not count.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                return true;
            }

            return false;
        }
    }
}
