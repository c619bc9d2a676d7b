// Stand-in for JW Player's AdPlayEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdPlayEvent {
    public final JSONObject data;

    public AdPlayEvent(JSONObject data) {
        this.data = data;
    }
}
