/*
 * A Fresco image view that adds its own progress drawable and two ways of loading an image from a
 * string URI. Every constructor creates an ImageLoader bound to this view and then installs the
 * progress drawable, so each inflation route ends in the same state. loadImage is the single entry
 * point. A URI that FsCache reports as present goes to the ImageLoader. Otherwise the loader is
 * cancelled and a resized Fresco request replaces the view's controller, with a
 * ProgressControllerListener attached only when a callback is given.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.db.persistence.FsCache;
import ru.fensazo.android.util.ImageLoader;

import unnamed.ProgressControllerListener;

public class ImageProgressView extends SimpleDraweeView {

    public final ImageLoader imageLoader;
    public float progressStart = 0f;
    public float progressEnd = 0f;

    public ImageProgressView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        imageLoader = ImageLoader.create(this);
        setupProgressDrawable();
    }

    public ImageProgressView(Context context) {
        super(context);
        imageLoader = ImageLoader.create(this);
        setupProgressDrawable();
    }

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = ImageLoader.create(this);
        setupProgressDrawable();
    }

    public ImageProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageLoader = ImageLoader.create(this);
        setupProgressDrawable();
    }

    public ImageProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        imageLoader = ImageLoader.create(this);
        setupProgressDrawable();
    }

    /**
     * Replaces the hierarchy's progress bar image with an ImageLoadProgressBarDrawable tied to
     * this view; it runs in each constructor after imageLoader is assigned.
     */
    private void setupProgressDrawable() {
        getHierarchy().setProgressBarImage(new ImageLoadProgressBarDrawable(0, this));
    }

    public void setCustomScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    /**
     * Goes through loadImage with zero sizes and no callback, so an uncached image is requested at
     * the 512 by 512 default and gets no controller listener.
     */
    public void setImageURI(String uri) {
        loadImage(uri, 0, 0, null);
    }

    public void loadImage(String uri, int advisedWidth, int advisedHeight,
                          DownloadManager.Callback<Drawable> callback) {
        loadImage(uri, advisedWidth, advisedHeight, 0f, callback);
    }

    /**
     * A dimension of 0 means unscaled, so a cached image is then loaded with load rather than
     * loadScaled.
     */
    public void loadImage(String uri, int advisedWidth, int advisedHeight, float dimension,
                          DownloadManager.Callback<Drawable> callback) {
        // Null stops whatever the loader is doing and leaves the current controller as it is.
        if (uri == null) {
            imageLoader.cancel();
            return;
        }
        // Asking again for the URL the loader already holds does nothing, so rebinding the same
        // item does not restart its load.
        if (uri.equals(imageLoader.getUrl())) {
            return;
        }

        if (FsCache.INSTANCE.exists(getContext(), uri)) {
            if (dimension != 0f) {
                imageLoader.loadScaled(uri, dimension);
            } else {
                imageLoader.load(uri);
            }
        } else {
            // The loader is cancelled before Fresco takes over, so only the controller set below
            // feeds this view.
            imageLoader.cancel();
            // A zero size falls back to 512, for example 300 and 0 give ResizeOptions(300, 512),
            // and both zero give 512 by 512.
            if (advisedWidth == 0) {
                advisedWidth = 512;
            }
            if (advisedHeight == 0) {
                advisedHeight = 512;
            }

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                    .setResizeOptions(new ResizeOptions(advisedWidth, advisedHeight))
                    .build();

            // Passing the current controller as the old one lets Fresco reuse it; with no callback
            // the listener is null, so progress and completion are then not reported to anyone.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(getController())
                    .setImageRequest(imageRequest)
                    .setControllerListener(callback == null ? null : new ProgressControllerListener(this, dimension, callback))
                    .build();
            setController(controller);
        }
    }
}
