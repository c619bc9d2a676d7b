// Stand-in for JW Player's ControlsEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class ControlsEvent {
    public final JSONObject data;

    public ControlsEvent(JSONObject data) {
        this.data = data;
    }
}
