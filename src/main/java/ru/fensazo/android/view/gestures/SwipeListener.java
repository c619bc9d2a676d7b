/*
 * Turns horizontal flings on a view into onSwipe calls with LTR_PREVIOUS or RTL_NEXT. Installed as
 * a View.OnTouchListener, it feeds every event to its own GestureDetector, whose onFling does the
 * classifying.
 */
package ru.fensazo.android.view.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

public abstract class SwipeListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {

    public enum Direction { LTR_PREVIOUS, RTL_NEXT }

    public final GestureDetector gestureDetector;

    public SwipeListener(final Context context) {
        gestureDetector = new GestureDetector(context, this);
        try {
            // Reflection lowers the detector's private minimum fling velocity to 10 so slower
            // flings count; if the field is absent, the error is printed and the default stays.
            final Field fld = gestureDetector.getClass().getDeclaredField("mMinimumFlingVelocity");
            fld.setAccessible(true);
            fld.set(gestureDetector, 10);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        final float velocity = Math.abs(velocityX);
        final float threshold = 2.5f * Math.abs(velocityY);
        // Horizontal speed must exceed 2.5 times vertical speed: vx -1000 with vy 300 gives
        // RTL_NEXT, while vy 500 gives nothing.
        if(velocity > threshold) {
            if(velocityX > 0) {
                return onSwipe(Direction.LTR_PREVIOUS);
            }
            else {
                return onSwipe(Direction.RTL_NEXT);
            }
        }
        return false;
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        // Claims the gesture at its start, so the moves and the lift that make a fling follow.
        return true;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract boolean onSwipe(final Direction direction);
}
