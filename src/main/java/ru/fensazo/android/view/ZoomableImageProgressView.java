/*
 * Shows a zoomable image with a circular progress arc while it loads. Every constructor installs a
 * FIT_CENTER hierarchy whose progress bar is ImageLoadProgressBar. setImageURI sends a URI found
 * in FsCache to imageLoader; otherwise it builds a resized Fresco request and controller.
 * updateAspectRatio, also reachable through the static applyImageInfo, sizes the view from the
 * decoded image's dimensions.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import ru.fensazo.android.db.persistence.FsCache;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.ImageLoader;
import ru.fensazo.android.view.zoomable.ZoomableDraweeView;

import unnamed.ImageControllerListener;

public class ZoomableImageProgressView extends ZoomableDraweeView {

    /**
     * setImageURI compares a new URI with this loader's getUrl to skip repeat loads, and calls its
     * cancel on null.
     */
    public final ImageLoader imageLoader = ImageLoader.create(this);

    public ZoomableImageProgressView(final Context context,
                                       final AttributeSet attrs,
                                       final int defStyle) {
        super(context, attrs, defStyle);
        initHierarchy(context);
    }

    public ZoomableImageProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initHierarchy(context);
    }

    public ZoomableImageProgressView(final Context context) {
        super(context);
        initHierarchy(context);
    }

    private void initHierarchy(final Context context) {

        final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ImageLoadProgressBar())
                .build();
        setHierarchy(hierarchy);
    }

    public void setCustomScaleType(final ScalingUtils.ScaleType type) {
        getHierarchy().setActualImageScaleType(type);
    }

    public void setImageURI(final String uri) {

        if(uri == null) {
            // A null URI calls cancel on imageLoader and leaves the Fresco controller as it is.
            imageLoader.cancel();
            return;
        }

        // Skip loading when the URI is unchanged.
        if(uri.equals(imageLoader.getUrl()))
            return;

        if(FsCache.INSTANCE.exists(getContext(), uri)) {
            imageLoader.load(uri);

            Log.d("ZoomableImg", "setting image from FsCache: " + uri);
        }
        else {

            Log.d("ZoomableImg", "loading image through Fresco: " + uri);

            final ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(uri))
                    .setResizeOptions(new ResizeOptions(1024, 1024))
                    .build();

            final DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(getController())
                    .setImageRequest(request)
                    .setControllerListener(new ImageControllerListener(this))
                    .build();

            setController(controller);

        }
    }

    public final void updateAspectRatio(final ImageInfo imageInfo, final Bitmap bitmap) {

        // Runs only with adjustViewBounds on and at least one size source, and ImageInfo is
        // preferred over the bitmap. Example: 800 by 600 gives a ratio of about 1.33.
        if (getAdjustViewBounds() && (imageInfo != null || bitmap != null)) {
            // With the height filling the parent and the width wrapping, the aspect ratio decides
            // the width.
            getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (imageInfo != null) {
                setAspectRatio(
                        (float) imageInfo.getWidth() / (float) imageInfo.getHeight());
            } else {
                setAspectRatio(
                        (float) bitmap.getWidth() / (float) bitmap.getHeight());
            }
        }
    }

    public static void applyImageInfo(final ZoomableImageProgressView self,
                                       final ImageInfo imageInfo,
                                       final Bitmap bitmap) {
        self.updateAspectRatio(imageInfo, bitmap);
    }

    /**
     * An inner class, so it can call the view's isInEditMode; it draws one arc for the current
     * level in trackColor, centered on the canvas.
     */
    public class ImageLoadProgressBar extends ProgressBarDrawable {

        public float level;
        public final RectF bounds = new RectF();
        public Paint paint;
        public int trackColor;
        public int radius;

        public ImageLoadProgressBar() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            trackColor = 0xAAAAAAAA; // semi-transparent gray
            // In the layout editor, raw pixel values replace the density-scaled ones.
            radius = !isInEditMode() ? AndroidUtils.scaleToDensity(20) : 20;
            paint.setStrokeWidth(isInEditMode() ? 4 : AndroidUtils.scaleToDensity(4));
            paint.setStyle(Paint.Style.STROKE);
        }

        public final void drawArc(final Canvas canvas, final float level, final int color) {
            paint.setColor(color);
            // Levels run from 0 to 10000, e.g. level 5000 sweeps 180 degrees.
            final float degreeProgress = Math.round(level * 0.036f);
            // Start angle 0 is the right-hand side of the circle, and the arc sweeps clockwise.
            canvas.drawArc(bounds, 0, degreeProgress, false, paint);
        }

        @Override
        public void draw(final Canvas canvas) {
            // A square of side twice radius around the canvas centre, recomputed on each draw so
            // size changes apply.
            bounds.set(canvas.getWidth()/2 - radius, canvas.getHeight()/2 - radius,
                    canvas.getWidth()/2 + radius, canvas.getHeight()/2 + radius);
            drawArc(canvas, level, trackColor);
        }

        @Override
        public boolean onLevelChange(final int level) {
            this.level = level;
            // Redraws with the new level; returning true reports that the drawable changed.
            invalidateSelf();
            return true;
        }
    }
}
