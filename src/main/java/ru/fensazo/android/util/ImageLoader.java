/*
 * Loads an image from the filesystem cache into one ImageView on a background thread. It resolves
 * the URL to a file path through FsCache, reads and decodes the file, and posts the bitmap to the
 * UI thread. Each load or loadScaled first cancels the pending task, and a worker that sees its
 * interrupt stops before touching the view, so a recycled view is not overwritten by an older
 * request. All loaders share one two-thread pool. The view's context must be an Activity, since it
 * is cast to one for the path lookup and for runOnUiThread.
 */
package ru.fensazo.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.fensazo.android.db.persistence.FsCache;

public final class ImageLoader {
    public final ImageView imageView;
    public String url; // the url currently being loaded

    public Future<?> task;

    /**
     * Shared by every loader, so at most two images decode at the same time and further requests
     * wait in the pool's queue.
     */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public static ImageLoader create(ImageView imageView) {
        return new ImageLoader(imageView);
    }

    public ImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    public @Nullable String getUrl() {
        return url;
    }

    /**
     * cancel(true) interrupts the worker thread, which both decodeBitmap and the checks after
     * decoding look for; the url is cleared even when no task was running.
     */
    public void cancel() {
        if (task != null && !task.isDone()) {
            task.cancel(true);
        }
        url = null;
    }

    /**
     * Cancels the previous request before recording the new url and submitting, so only the latest
     * task may post a bitmap.
     */
    public void load(String url) {
        cancel();
        this.url = url;

        task = EXECUTOR.submit(() -> {
                final FsCache fsCache = FsCache.INSTANCE;
                final Activity activity = (Activity) this.imageView.getContext();
                final String filePath = fsCache.getFilePath(activity, url);

                final Bitmap bitmap = decodeBitmap(filePath);
                // Thread.interrupted also clears the flag. An interrupted task returns here
                // without posting, even though decoding may have finished.
                if (Thread.interrupted()) return;

                activity.runOnUiThread(() -> {
                    imageView.setImageBitmap(bitmap);
                });

        });
    }

    /**
     * Like load, but it resizes the decoded image before it is shown.
     */
    public void loadScaled(String url, float scale) {
        cancel();
        this.url = url;

        task = EXECUTOR.submit(() -> {
            final FsCache fsCache = FsCache.INSTANCE;
            final Activity activity = (Activity) this.imageView.getContext();
            final String filePath = fsCache.getFilePath(activity, url);

            final Bitmap fullSizeBitmap = decodeBitmap(filePath);
            // The width is kept and only the height changes to width × scale: a 1000-pixel-wide
            // image with scale 0.5 becomes 1000 × 500, whatever its original height.
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(fullSizeBitmap,
                    fullSizeBitmap.getWidth(), (int)(fullSizeBitmap.getWidth()*scale), true);
            if (Thread.interrupted()) return;

            activity.runOnUiThread(() -> imageView.setImageBitmap(scaledBitmap));
        });
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and decodes it with BitmapFactory. It
     * returns null when the thread is interrupted mid-read or an IOException occurs.
     */
    public final Bitmap decodeBitmap(String filePath) {
        boolean isFinished = false;
        Bitmap bitmap = null;
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(filePath));

            // read stream to byte array
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int rc;
            while (-1 != (rc = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, rc);
                // Interruption is checked after each chunk, so a cancelled load stops reading
                // within about 1 KB.
                if (Thread.currentThread().isInterrupted()) return null;
            }
            outputStream.flush();
            byte[] byteArray = outputStream.toByteArray();

            isFinished = true;
            // BitmapFactory returns null if the bytes are not a decodable image; that null is
            // returned as is.
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "Exception", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }

            // Logs whenever reading stopped before decoding began, whether from an interrupt or an
            // IOException.
            if (!isFinished) {
                Log.e(TAG, "image loading interrupted.");
            }
        }
        return null;
    }

    private static final String TAG = "ImageLoader";
}
