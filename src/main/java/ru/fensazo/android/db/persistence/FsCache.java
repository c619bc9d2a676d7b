/*
 * Maps a URL to a file in the app's files directory. The file is named by the hex SHA512 digest of
 * the URL plus "_u" and the current profile id, or 0 when no profile exists. An LruCache of 64
 * entries remembers computed names, and getFilePath and exists both resolve through getFile.
 */
package ru.fensazo.android.db.persistence;

import android.content.Context;
import android.net.Uri;
import android.util.LruCache;

import androidx.annotation.NonNull;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.fensazo.android.api.object.FensazoProfileObject;

public enum FsCache {

    INSTANCE;

    public final LruCache<String, String> pathCache = new LruCache<>(64);


    /**
     * The cached name includes the profile id, so the cache is keyed by url and profile id; after
     * the profile changes a url resolves to the new user's file.
     */
    public File getFile(final Context context, final String url) {
        final String key = url + "_u" + (FensazoProfileObject.getInstance() != null ? FensazoProfileObject.getInstance().id : 0L);
        String filename = pathCache.get(key);
        if (filename == null) {
            filename = hashFileName(url);
            pathCache.put(key, filename);
        }

        return new File(context.getFilesDir(), filename);
    }

    public String getFilePath(final Context context, final String url) {
        return Uri.fromFile(getFile(context, url)).getPath();
    }

    public boolean exists(final Context context, final String url) {
        return getFile(context, url).exists();
    }

    @NonNull
    public final String hashFileName(@NonNull final String url) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA512");
            messageDigest.update(url.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes 255 and
                // prints "ff".
                String hex = Integer.toHexString(0xFF & aByte);
                // Pads single-digit values so every byte yields two characters: byte 5 gives "5",
                // which becomes "05".
                while (hex.length() < 2) {
                    hex = '0' + hex;
                }
                hexString.append(hex);
            }

            return hexString.toString() +
                    "_u" + (FensazoProfileObject.getInstance() != null ? FensazoProfileObject.getInstance().id : 0L);
        } catch (NoSuchAlgorithmException e) {
            // An unavailable digest algorithm surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

}
