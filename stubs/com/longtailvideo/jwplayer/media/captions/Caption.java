// Stand-in for JW Player's Caption (com.longtailvideo.jwplayer, not served): one captions track of an item.
package com.longtailvideo.jwplayer.media.captions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Caption {
    public String file, label;

    /** Reads the "tracks" array of a message; a message without one gives null. */
    public static List<Caption> listFromString(String message) {
        try {
            return listFromJsonArray(new JSONObject(message).getJSONArray("tracks"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static List<Caption> listFromJsonArray(JSONArray array) throws JSONException {
        List<Caption> captions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Caption caption = new Caption();
            caption.file = array.getJSONObject(i).optString("file", null);
            caption.label = array.getJSONObject(i).optString("label", null);
            captions.add(caption);
        }
        return captions;
    }
}
