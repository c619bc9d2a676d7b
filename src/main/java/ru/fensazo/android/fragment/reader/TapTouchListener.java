package ru.fensazo.android.fragment.reader;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports single taps to a click listener and leaves every event to the view,
 * so swipes still reach it.
 */
public final class TapTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;
    /**
     * The view of the latest touch, handed to the click listener on a tap.
     */
    public View touchedView;

    public TapTouchListener(Context context, final View.OnClickListener tapListener) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapListener.onClick(touchedView);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchedView = v;
        detector.onTouchEvent(event);
        // Returns false, so the view still handles the event itself; the detector only watches.
        return false;
    }
}
