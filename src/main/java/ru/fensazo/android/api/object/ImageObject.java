/*
 * One image variant with its URL, size text and type letter, plus static helpers that pick a URL
 * from a list by type or by screen density. They return "" rather than null when nothing fits.
 */
package ru.fensazo.android.api.object;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import ru.fensazo.android.BaseFensazoApp;

public class ImageObject {
    public static final String TYPE_SMALL = "s";
    public static final String TYPE_MEDIUM = "m";
    public static final String TYPE_HIGH = "h";

    public String url;
    public String type;
    public String width, height;

    /**
     * Returns the URL of the first element with the given type, or "" when no element has it.
     */
    public static String getImage(List<ImageObject> images, String type) {
        for (ImageObject img : images) {
            if (img.type.equals(type)) {
                return img.url;
            }
        }
        return "";
    }

    public static String getProperImage(List<ImageObject> list) {
        if ((list != null) && list.size() > 0) {
            int density = BaseFensazoApp.getAppContext().getResources().getDisplayMetrics().densityDpi;
            // Below 160 dpi (DENSITY_MEDIUM) it picks "s", above 240 dpi (DENSITY_HIGH) "h", and
            // otherwise "m". For example, 480 dpi gives "h", and if no "h" element exists the
            // result is "".
            if (density < DisplayMetrics.DENSITY_MEDIUM) {
                return getImage(list, ImageObject.TYPE_SMALL);
            } else if (density > DisplayMetrics.DENSITY_HIGH) {
                return getImage(list, ImageObject.TYPE_HIGH);
            }
            return getImage(list, ImageObject.TYPE_MEDIUM);
        }
        return "";
    }

    public static String getLargeImage(ArrayList<ImageObject> images){
        if ((images != null) && images.size() > 0) {
            return getImage(images, TYPE_HIGH);
        }
        return "";
    }

    @Override
    public String toString() {
        return "ImageObject(" + url + ")";
    }
}
