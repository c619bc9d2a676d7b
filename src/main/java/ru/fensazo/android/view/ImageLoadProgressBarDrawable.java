/*
 * A Fresco ProgressBarDrawable that draws looping frames in a small square and strokes an arc
 * around them whose length follows the drawable's level. onLevelChange stores the level and calls
 * invalidateSelf. draw moves to the next frame at most once per 50 ms. The frames and both
 * rectangles are built on the first draw from the host view and canvas sizes, then cached.
 */
package ru.fensazo.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.facebook.drawee.drawable.ProgressBarDrawable;

import ru.fensazo.android.util.AndroidUtils;

import unnamed.ProgressDrawableFactory;

public class ImageLoadProgressBarDrawable extends ProgressBarDrawable {

    /**
     * smallSize is the side of the frame square and largeSize the side of the arc square, in
     * pixels.
     */
    public static final int smallSize = AndroidUtils.scaleToDensity(40);
    public static final int largeSize = AndroidUtils.scaleToDensity(60);
    /**
     * Moves the frame square up by 5 dp; the arc square stays centered.
     */
    public static final float offsetY = AndroidUtils.scaleToDensity(-5);


    public final View view;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int color;
    public float level;
    public Bitmap[] frames;
    public long lastFrameTime;
    public int frameIndex;
    public RectF outerBounds;
    public RectF innerBounds;

    public ImageLoadProgressBarDrawable(int color, View v) {
        super();
        this.color = color;
        view = v;
        paint.setStrokeWidth(AndroidUtils.scaleToDensity(2));
        paint.setStyle(Paint.Style.STROKE);
        // White stroke, or black when the color is transparent.
        paint.setColor(color == Color.TRANSPARENT ? Color.BLACK : Color.WHITE);
    }

    public final void drawProgressArc(Canvas canvas, float progress) {
        // Level is on the drawable scale of 0 to 10000, so 5000 draws 180 degrees.
        int scaledProgress = Math.round(progress * 0.036f);
        // The canvas is not rotated, so the arc starts at the right-hand side and grows clockwise.
        canvas.drawArc(outerBounds, 0f, scaledProgress, false, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames == null) {
            // Each frame side is the smaller of the view size and 64 dp.
            frames = ProgressDrawableFactory.createFrames(color, view.getResources(), Math.min(view.getWidth(), AndroidUtils.scaleToDensity(64)), Math.min(view.getHeight(), AndroidUtils.scaleToDensity(64)));
        }


        final long now = SystemClock.uptimeMillis();
        // Nothing here requests another draw, so frames advance only when the drawable is redrawn,
        // for example after a level change.
        if (now > lastFrameTime + 50) {
            frameIndex++;
            lastFrameTime = now;
        }


        final int frameToDraw = frameIndex % frames.length;
        final Bitmap currentFrame = frames[frameToDraw];

        if (innerBounds == null) {
            innerBounds = new RectF();

            // The subtraction is halved in integer arithmetic before being stored, so an odd
            // difference drops half a pixel.
            innerBounds.left = (canvas.getWidth() - smallSize) / 2;
            innerBounds.top = (canvas.getHeight() - smallSize) / 2 + offsetY;
            innerBounds.right = innerBounds.left + smallSize;
            innerBounds.bottom = innerBounds.top + smallSize;
        }
        canvas.drawBitmap(currentFrame, null, innerBounds, null);


        if (outerBounds == null) {
            outerBounds = new RectF();

            // The arc square is centered on the canvas.
            outerBounds.left = (canvas.getWidth() - largeSize) / 2;
            outerBounds.top = (canvas.getHeight() - largeSize) / 2;
            outerBounds.right = outerBounds.left + largeSize;
            outerBounds.bottom = outerBounds.top + largeSize;
        }


        // A level of 0 gives a zero-length arc, so only the frames show.
        drawProgressArc(canvas, level);

    }

    @Override
    public boolean onLevelChange(final int level) {
        // Stored as the raw level on the 0–10000 scale; drawProgressArc converts it to degrees.
        this.level = level;
        invalidateSelf();
        return true;
    }

}
