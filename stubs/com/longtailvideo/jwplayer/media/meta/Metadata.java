// Stand-in for JW Player's Metadata (com.longtailvideo.jwplayer, not served): metadata of the media as the web player sends it.
package com.longtailvideo.jwplayer.media.meta;

import org.json.JSONObject;

public class Metadata {
    public final JSONObject data;

    public Metadata(JSONObject data) {
        this.data = data;
    }

    public static Metadata fromJson(JSONObject json) {
        return new Metadata(json);
    }
}
