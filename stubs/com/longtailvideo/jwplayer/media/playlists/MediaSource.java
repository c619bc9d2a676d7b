// Stand-in for JW Player's MediaSource (com.longtailvideo.jwplayer, not served): one source of an item, from the web player's JSON.
package com.longtailvideo.jwplayer.media.playlists;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSource {
    public final String file;

    public MediaSource(String file) {
        this.file = file;
    }

    public static MediaSource fromJson(String json) throws JSONException {
        return new MediaSource(new JSONObject(json).optString("file", null));
    }

    public String getFile() {
        return file;
    }
}
