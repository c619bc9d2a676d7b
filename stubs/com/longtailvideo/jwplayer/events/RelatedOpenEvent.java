// Stand-in for JW Player's RelatedOpenEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class RelatedOpenEvent {
    public final JSONObject data;

    public RelatedOpenEvent(JSONObject data) {
        this.data = data;
    }
}
