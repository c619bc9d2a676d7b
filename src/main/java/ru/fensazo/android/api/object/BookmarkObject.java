/*
 * Holds a bookmarked page and its images; getImageUrl returns the first image's url, or an empty
 * string when there are none.
 */
package ru.fensazo.android.api.object;

import java.util.List;

public class BookmarkObject {
    public List<ImageObject> image;

    public int page;

    public String getImageUrl() {
        if (image != null && !image.isEmpty()) {
            return image.get(0).url;
        }
        return "";
    }
}
