/*
 * Turns the pointer positions of a MultiPointerGestureDetector into a transform of translation,
 * scale and rotation, measured from the start positions to the current ones. It forwards the
 * detector's start, update and end as transform events, and the constructor makes it the
 * detector's listener. commit rebases the start positions, so values measured after it begin from
 * identity.
 */
package ru.fensazo.android.view.gestures;

import android.view.MotionEvent;

public class TransformGestureDetector implements MultiPointerGestureDetector.Listener {

    public interface Listener {

        void onTransformStart(final TransformGestureDetector detector);
        void onTransformUpdate(final TransformGestureDetector detector);
        void onTransformEnd(final TransformGestureDetector detector);
    }

    public final MultiPointerGestureDetector detector;
    public Listener listener = null;

    public TransformGestureDetector(final MultiPointerGestureDetector detector) {
        this.detector = detector;
        // Replaces any listener the detector already had.
        this.detector.setListener(this);
    }

    public static TransformGestureDetector create() {
        final MultiPointerGestureDetector detector = MultiPointerGestureDetector.create();
        return new TransformGestureDetector(detector);
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    /**
     * The centre of the start positions, not the current ones, so it stays put until the start
     * positions change.
     */
    public float getCenterX() {
        return average(detector.getStartX(), detector.getPointerCount());
    }

    public float getCenterY() {
        return average(detector.getStartY(), detector.getPointerCount());
    }

    public final float average(final float[] arr, final int length) {
        float average = 0.0f;
        for (int i = 0; i < length; i++) {
            average += arr[i];
        }
        // A length of zero gives 0 rather than dividing.
        return (length > 0 ? average / length : 0);
    }

    public float getScale() {
        if(detector.getPointerCount() < 2)
            return 1.0f;
        final float previousDeltaX = detector.getStartX()[1] - detector.getStartX()[0];
        final float previousDeltaY = detector.getStartY()[1] - detector.getStartY()[0];
        final float currentDeltaX = detector.getCurrentX()[1] - detector.getCurrentX()[0];
        final float currentDeltaY = detector.getCurrentY()[1] - detector.getCurrentY()[0];
        final float previousHypotenuse = (float)Math.hypot(previousDeltaX, previousDeltaY);
        final float currentHypotenuse = (float)Math.hypot(currentDeltaX, currentDeltaY);
        // The ratio of the current finger distance to the starting one: 100 apart at the start and
        // 150 now gives 1.5.
        return currentHypotenuse / previousHypotenuse;
    }

    public float getRotation() {
        if(detector.getPointerCount() < 2)
            return 0.0f;
        final float deltaXPreviousRad = detector.getStartX()[1] - detector.getStartX()[0];
        final float deltaYPreviousRad = detector.getStartY()[1] - detector.getStartY()[0];
        final float deltaXCurrentRad  = detector.getCurrentX()[1] - detector.getCurrentX()[0];
        final float deltaYCurrentRad  = detector.getCurrentY()[1] - detector.getCurrentY()[0];
        final float previous = (float)Math.atan2(deltaYPreviousRad, deltaXPreviousRad);
        final float current = (float)Math.atan2(deltaYCurrentRad, deltaXCurrentRad);
        // In radians; each atan2 lies in (-π, π], so the difference lies in (-2π, 2π).
        return (current - previous);
    }

    public float getTranslationX() {
        // The average movement of the tracked pointers: start x 10 and 30 and current x 20 and 60
        // give 40 minus 20, so 20.
        return (average(detector.getCurrentX(), detector.getPointerCount()) -
                average(detector.getStartX(), detector.getPointerCount()));
    }

    public float getTranslationY() {
        return (average(detector.getCurrentY(), detector.getPointerCount()) -
                average(detector.getStartY(), detector.getPointerCount()));
    }

    public void reset() {
        detector.reset();
    }

    public void commit() {
        // Listeners see an end and then a start, after which translation, rotation and scale read
        // as identity.
        detector.restart();
    }

    public boolean handleEvent( final MotionEvent event ) {
        // Always returns true, as the detector does.
        return detector.handleEvent( event );
    }

    @Override
    public void onGestureStart(final MultiPointerGestureDetector detector) {
        if (listener != null) {
            listener.onTransformStart(this);
        }
    }

    @Override
    public void onGestureUpdate(final MultiPointerGestureDetector detector) {
        if (listener != null) {
            listener.onTransformUpdate(this);
        }
    }

    @Override
    public void onGestureEnd(final MultiPointerGestureDetector detector) {
        if (listener != null) {
            listener.onTransformEnd(this);
        }
    }
}
