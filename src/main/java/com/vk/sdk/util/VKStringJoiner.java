/*
 * Turns a map of request parameters into a GET query string of key=value pairs joined by "&",
 * optionally URI-encoding each value. Attachment lists are first rendered to their attachment
 * string.
 */
package com.vk.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.vk.sdk.api.model.VKAttachments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * String joiner for API calls
 */
public class VKStringJoiner {

    public static String join(Collection<?> list, String delim) {
        return TextUtils.join(delim, list);
    }

    /**
     * Build URL-compatible query string from {@link java.util.Map}
     *
     * @param params Parameters to join
     * @return GET request query
     */
    public static String joinParams(Map<String, ?> params, boolean encoded) {
        ArrayList<String> strings = new ArrayList<>(params.size());
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof VKAttachments) {
                value = ((VKAttachments) value).toAttachmentsString();
            }
            // Only values are encoded, never keys, and a null value becomes the text "null". For
            // example, {q="a b"} with encoded=true gives "q=a%20b".
            String param = String.format("%s=%s", entry.getKey(), encoded ? Uri.encode(String.valueOf(value)) : String.valueOf(value));
            strings.add(param);
        }
        // The map's iteration order sets the pair order, and an empty map yields an empty string.
        return join(strings, "&");
    }

    public static String joinParams(Map<String, ?> params) {
        return joinParams(params, false);
    }
}
