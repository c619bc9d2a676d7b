/*
 * Fresco calls onFinalImageSet once the final image is in place. The listener then passes that
 * image's ImageInfo to ZoomableImageProgressView.applyImageInfo for the view given at
 * construction.
 */
package unnamed;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import ru.fensazo.android.view.ZoomableImageProgressView;

/**
 * Applies the size of the final Fresco image to its ZoomableImageProgressView.
 */
public final class ImageControllerListener extends BaseControllerListener<ImageInfo> {
    public final ZoomableImageProgressView view;

    public ImageControllerListener(ZoomableImageProgressView view) {
        this.view = view;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        ZoomableImageProgressView.applyImageInfo(view, imageInfo, null);
    }
}
