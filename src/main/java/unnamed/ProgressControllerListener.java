/*
 * Adapts Fresco controller events for an ImageProgressView into a DownloadManager.Callback. When
 * the final image is set, onSuccess receives the view's drawable; a failure passes its cause to
 * onError. Intermediate images produce no callback.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.view.ImageProgressView;

/**
 * Reports the end of an ImageProgressView network load to its caller's callback.
 */
public final class ProgressControllerListener extends BaseControllerListener<ImageInfo> {
    public final ImageProgressView view;
    public final float dimension;
    public final DownloadManager.Callback<Drawable> callback;

    public ProgressControllerListener(ImageProgressView view, float dimension, DownloadManager.Callback<Drawable> callback) {
        this.view = view;
        this.dimension = dimension;
        this.callback = callback;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // The drawable is read from the view rather than built from imageInfo; animatable is
        // ignored.
        callback.onSuccess(view.getDrawable());
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        callback.onError(throwable);
    }
}
