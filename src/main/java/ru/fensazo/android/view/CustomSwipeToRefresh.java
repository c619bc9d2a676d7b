/*
 * A SwipeRefreshLayout that intercepts touches only while refreshing is allowed. It lets gestures
 * that move sideways beyond the touch slop pass through to its children. allowRefresh starts
 * false, so nothing is intercepted until setAllowRefresh(true).
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {
	public float downX;
	public boolean allowRefresh;
	public int touchSlop;

	public CustomSwipeToRefresh(Context context) {
		super(context);
		// touchSlop is set only by this constructor.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!allowRefresh){
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Remember location of down touch
				downX = MotionEvent.obtain(ev).getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// With a slop of 16 px, a 20 px sideways move is not intercepted, so a
				// horizontally scrolling child keeps the gesture.
				if (Math.abs(ev.getX() - downX) > touchSlop) {
					// Too far moved on X
					return false;
				}
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setAllowRefresh(boolean allowRefresh) {
		this.allowRefresh = allowRefresh;
	}
}
