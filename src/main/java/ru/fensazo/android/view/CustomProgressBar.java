/*
 * A view that draws a looping sequence of bitmap frames with a stroked circle arc around them. The
 * arc either spins (indeterminate) or shows a 0–100 percent sweep. The frames, arc bounds and
 * image bounds are built on the first onDraw from the current size and then cached, so later size
 * changes do not resize them. Each onDraw moves to the next frame at most once per 50 ms and calls
 * invalidate, so the view keeps redrawing while it is shown. The frames keep the color they were
 * built with, but the arc paint is rebuilt from color on every draw.
 */
package ru.fensazo.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import ru.fensazo.android.R;
import ru.fensazo.android.util.AndroidUtils;

import unnamed.ProgressDrawableFactory;

public class CustomProgressBar extends View {

    /**
     * Pixel sizes scaled from density-independent units once, when the class loads.
     */
    public final static int indicatorSize = AndroidUtils.scaleToDensity(8);
    public final static float strokeWidth = AndroidUtils.scaleToDensity(2);
    /**
     * The stroke is centered on the arc path, so the arc is inset by half its width to stay inside
     * the canvas; a 2 px stroke gives a 1 px inset on each side.
     */
    public final static float strokeHalfWidth = strokeWidth / 2;
    /**
     * Stays 0 (transparent) when the view is created without attributes, unless setColor is
     * called.
     */
    public int color;
    public long lastFrameTime;

    public Bitmap[] frames;
    /**
     * Only ever increments; it is wrapped with modulo when a frame is picked.
     */
    public int frameIndex;

    public RectF arcBounds;
    public RectF imageBounds;

    public boolean indeterminate = true;

    public int progress;

    public CustomProgressBar(final Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public final void applyAttributes(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
            color = a.getInt(0, Color.TRANSPARENT);
            a.recycle();
        }

        // Forces software rendering for this view instead of a hardware layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        try {
            if (frames == null) {
                // Built once from the view size at the time of the first draw.
                frames = ProgressDrawableFactory.createFrames(color, getResources(), getWidth(), getHeight());
            }

            if (arcBounds == null) {
                arcBounds = new RectF(
                        strokeHalfWidth,
                        strokeHalfWidth,
                        canvas.getWidth() - strokeHalfWidth,
                        canvas.getHeight() - strokeHalfWidth);
            }

            final Paint paint = ProgressDrawableFactory.createPaint(color);
            final long now = SystemClock.uptimeMillis();
            // At about 16.7 ms between draws, the frame advances on roughly every fourth draw.
            if (now > lastFrameTime + 50) {
                frameIndex++;
                lastFrameTime = now;
            }

            final Bitmap currentFrame = frames[frameIndex % frames.length];
            if (imageBounds == null) {
                // Maps the frame width onto the canvas width minus an indicator-sized margin on
                // each side.
                final float scale = (float) (canvas.getWidth() - indicatorSize * 2) / currentFrame.getWidth();
                // Width over height, e.g. a 100x60 frame gives 1.67.
                final float initialFrameRatio = (float) currentFrame.getWidth() / currentFrame.getHeight();
                imageBounds = new RectF();
                imageBounds.left = indicatorSize;
                // Moves the image up by 10 frame pixels after scaling; a scale of 0.5 moves it up
                // 5 px.
                imageBounds.top = indicatorSize + scale * -10f;
                imageBounds.right = canvas.getWidth() - indicatorSize;
                // Height is derived from the width and the frame's aspect ratio, so the frame is
                // not distorted.
                imageBounds.bottom = imageBounds.top + imageBounds.width() / initialFrameRatio;
            }
            canvas.drawBitmap(currentFrame, null, imageBounds, null);
            if (indeterminate) {
                drawIndeterminate(canvas, now, paint);
            } else {
                drawDeterminate(canvas, paint);
            }

            // Requests the next draw straight away, which drives the animation.
            invalidate();
        } catch (Exception e) {
            // Any exception skips invalidate, so the animation stops until something else redraws
            // the view.
            e.printStackTrace();
        }
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public void setIndeterminate(final boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    /**
     * Throws outside 0..100; no invalidate is needed because onDraw is already redrawing
     * continuously.
     */
    public void setProgress(final int progress) {
        if (progress < 0 || progress > 100) {
            throw new IndexOutOfBoundsException("progress must be 0..100");
        }

        this.progress = progress;
    }

    public CustomProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public final void drawIndeterminate(final Canvas canvas, final long now, final Paint paint) {
        canvas.save();
        // Rotating by -90 degrees around the center makes angle 0 point to the top of the circle.
        canvas.rotate(-90, canvas.getWidth() / 2, canvas.getHeight() / 2);
        // Counts one degree every 4 ms over a 720-step cycle of 2.88 s. In the first half the
        // sweep grows from the top. In the second half the start moves round and the sweep
        // shrinks; for example 450 becomes start 90 with a 270-degree sweep.
        int progress = (int) ((now / 4) % (360 * 2));
        if (progress > 360) {
            progress -= 360;
            canvas.drawArc(arcBounds, progress, 360 - progress, false, paint);
        } else {
            canvas.drawArc(arcBounds, 0f, progress, false, paint);
        }
        canvas.restore();
    }

    public CustomProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomProgressBar(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applyAttributes(context, attrs);
    }

    public final void drawDeterminate(final Canvas canvas, final Paint paint) {
        canvas.save();
        canvas.rotate(-90, canvas.getWidth() / 2, canvas.getHeight() / 2);
        // Converts percent to degrees; 25 gives a 90-degree sweep.
        int progress = (int) (this.progress * 3.6f);
        canvas.drawArc(arcBounds, 0f, progress, false, paint);
        canvas.restore();
    }

}
