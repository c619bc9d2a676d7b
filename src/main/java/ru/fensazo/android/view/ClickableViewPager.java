/*
 * ViewPager that never intercepts touch events from its children, so they receive each gesture;
 * the constructor makes it clickable.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ClickableViewPager extends ViewPager {
    public ClickableViewPager(Context context) {
        super(context);
        this.setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
