// Stand-in for JW Player's AdClickEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdClickEvent {
    public final JSONObject data;

    public AdClickEvent(JSONObject data) {
        this.data = data;
    }
}
