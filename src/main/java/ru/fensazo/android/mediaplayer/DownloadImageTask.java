/*
 * Fetches a single image URL on a background thread and decodes it into a Bitmap, leaving it to
 * subclasses to use the result. The result is null for a missing or extra argument, a null URL, a
 * response other than 200, a malformed URL, an I/O error or data that cannot be decoded. The
 * connection is closed in every case.
 */
package ru.fensazo.android.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    public Bitmap doInBackground(String... params) {
        // For example, execute("a", "b") returns null without opening a connection.
        if (params.length != 1 || params[0] == null) {
            return null;
        }

        URL url;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;

        try {
            url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Only a 200 response is decoded. A 404, for example, leaves bitmap null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(conn.getInputStream()));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // do nothing
        } finally {
            // conn is still null when the URL could not be parsed, so it is checked before
            // disconnecting.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
