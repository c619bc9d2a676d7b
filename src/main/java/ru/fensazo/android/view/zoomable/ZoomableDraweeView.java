/*
 * Keeps the zoom as a Matrix that onDraw applies to the canvas. Each gesture update rebuilds it
 * from the snapshot taken at gesture start plus the detector's scale and translation. Any scale at
 * or below 1 resets the matrix to identity, so the image cannot shrink or be panned while
 * unzoomed. onTouchEvent gives every event to the detector, keeps the parent from taking the
 * gesture while zoomed or multi-touch, and turns a short tap into a click.
 */
package ru.fensazo.android.view.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import ru.fensazo.android.view.gestures.TransformGestureDetector;

/**
 * Drawee view that pinch-zooms and pans its image through TransformGestureDetector. It never zooms
 * out below the fitted size, and a tap without movement while unzoomed performs a click.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy>
        implements TransformGestureDetector.Listener {

    public final TransformGestureDetector detector = TransformGestureDetector.create();
    public final Matrix transform = new Matrix();
    public final Matrix startTransform = new Matrix();
    /**
     * Scratch array reused by getScale, so reading the scale creates no new objects.
     */
    public final float[] values = new float[9];
    public float downX, downY;

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        detector.setListener(this);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector.setListener(this);
    }

    public ZoomableDraweeView(Context context) {
        super(context);
        detector.setListener(this);
    }

    public float getScale() {
        transform.getValues(values);
        // Reads only the X scale; the matrix only ever gets equal X and Y factors from postScale,
        // so the two match.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void onTransformStart(TransformGestureDetector detector) {
        startTransform.set(transform);
    }

    @Override
    public void onTransformUpdate(TransformGestureDetector detector) {
        // Rebuilt from startTransform on every update instead of being added onto the current
        // matrix, so the detector's values count from the start of the gesture.
        transform.set(startTransform);
        transform.postScale(detector.getScale(), detector.getScale(), detector.getCenterX(), detector.getCenterY());
        transform.postTranslate(detector.getTranslationX(), detector.getTranslationY());
        // For example, pinching down to 0.8 snaps back to identity. Scaling to 1.5 keeps both the
        // scale and the pan.
        if (getScale() <= 1f) transform.reset();
        invalidate();
    }

    @Override
    public void onTransformEnd(TransformGestureDetector detector) {
        if (getScale() <= 1f) transform.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.handleEvent(event);
        boolean zoomed = getScale() > 1f;
        // Keeps the parent from intercepting while zoomed or while two or more fingers are down;
        // single-finger drags while unzoomed still reach the parent.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !zoomed
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            performClick();
        }
        // Always consumes the event so that this view receives the rest of the gesture.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Saving and restoring the canvas keeps the matrix from affecting anything drawn
        // afterwards.
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
