/*
 * Hands every touch to the gesture detector and returns its result as the consumed flag; the
 * detector field must be set before the first touch.
 */
package ru.fensazo.android.util;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public final class EmptySpaceClickListener implements View.OnTouchListener {

    public GestureDetectorCompat gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
