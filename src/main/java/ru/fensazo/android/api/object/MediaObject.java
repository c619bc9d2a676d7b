/*
 * Media reference holding a URL and its MIME type.
 */
package ru.fensazo.android.api.object;

public class MediaObject {
    public String url;
    public String mimeType;

    @Override
    public String toString() {
        return "MediaObject(" + url + ")";
    }
}
