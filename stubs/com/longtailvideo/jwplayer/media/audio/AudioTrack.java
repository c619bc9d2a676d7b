// Stand-in for JW Player's AudioTrack (com.longtailvideo.jwplayer, not served): one audio track of an item.
package com.longtailvideo.jwplayer.media.audio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AudioTrack {
    public boolean defaultTrack, enabled;
    public String language, name, trackId;

    public void setDefaultTrack(boolean defaultTrack) {
        this.defaultTrack = defaultTrack;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static List<AudioTrack> listFromJson(JSONObject json) throws JSONException {
        List<AudioTrack> tracks = new ArrayList<>();
        JSONArray array = json.getJSONArray("tracks");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            AudioTrack track = new AudioTrack();
            track.setName(item.optString("name", null));
            track.setLanguage(item.optString("language", null));
            track.setTrackId(item.optString("trackId", null));
            track.setDefaultTrack(item.optBoolean("defaultTrack"));
            track.setEnabled(true);
            tracks.add(track);
        }
        return tracks;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name).put("language", language).put("trackId", trackId).put("defaultTrack", defaultTrack);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
