// Stand-in for JW Player's QualityLevel (com.longtailvideo.jwplayer, not served): one video quality, ordered by bitrate.
package com.longtailvideo.jwplayer.media.adaptive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QualityLevel implements Comparable<QualityLevel> {
    public int width, height, bitrate, trackIndex = -1;
    public String label;

    public QualityLevel(int width, int height, int bitrate, String label) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.label = label;
    }

    public static QualityLevel fromJson(JSONObject json) {
        return new QualityLevel(json.optInt("width"), json.optInt("height"), json.optInt("bitrate"), json.optString("label", null));
    }

    public static List<QualityLevel> listFromJson(JSONObject json) throws JSONException {
        List<QualityLevel> levels = new ArrayList<>();
        JSONArray array = json.getJSONArray("levels");
        for (int i = 0; i < array.length(); i++) {
            levels.add(fromJson(array.getJSONObject(i)));
        }
        return levels;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("width", width).put("height", height).put("bitrate", bitrate).put("label", label).put("trackIndex", trackIndex);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int compareTo(QualityLevel other) {
        return Integer.compare(bitrate, other.bitrate);
    }
}
