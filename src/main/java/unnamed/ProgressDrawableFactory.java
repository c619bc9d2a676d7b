/*
 * Builds the bitmap frames of a pulsing dot and a stroke Paint for arcs. Both use the tint colour,
 * mapping a fully transparent tint to black so that something stays visible.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import ru.fensazo.android.util.AndroidUtils;

/**
 * Frames and arc paint of the progress spinners: a dot that grows and shrinks, drawn in the tint
 * colour (black when the tint is transparent).
 */
public class ProgressDrawableFactory {
    public static final int FRAME_COUNT = 8;

    public static Bitmap[] createFrames(int color, Resources resources, int width, int height) {
        // Clamping keeps createBitmap from receiving zero or negative sizes; a 0x0 request yields
        // 1x1 frames.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color == Color.TRANSPARENT ? Color.BLACK : color);
        Bitmap[] frames = new Bitmap[FRAME_COUNT];
        for (int i = 0; i < FRAME_COUNT; i++) {
            frames[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // step rises 0, 1, 2, 3 over frames 0 to 3, then falls 4, 3, 2, 1 over frames 4 to 7.
            int step = i < FRAME_COUNT / 2 ? i : FRAME_COUNT - i;
            // Example with a 40x80 size: the base is 40 / 4 = 10, and the radius is 10 * (1 +
            // step) / 4. So step 0 gives 2.5, step 3 gives 10 and step 4 gives 12.5.
            float radius = Math.min(width, height) / 4f * (1 + step) / (FRAME_COUNT / 2);
            new Canvas(frames[i]).drawCircle(width / 2f, height / 2f, radius, paint);
        }
        return frames;
    }

    public static Paint createPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 passed through AndroidUtils.scaleToDensity.
        paint.setStrokeWidth(AndroidUtils.scaleToDensity(2));
        paint.setColor(color == Color.TRANSPARENT ? Color.BLACK : color);
        return paint;
    }
}
