// Stand-in for JW Player's PlaylistItem (com.longtailvideo.jwplayer, not served): one playlist entry;
// a title, description, media id, image and media file; read from and written as the web player's JSON.
package com.longtailvideo.jwplayer.media.playlists;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlaylistItem {
    public String title;
    public String description;
    public String mediaId;
    public String image;
    public String file;

    public PlaylistItem(String title, String description, String mediaId, String image, String file) {
        this.title = title;
        this.description = description;
        this.mediaId = mediaId;
        this.image = image;
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getImage() {
        return image;
    }

    public String getFile() {
        return file;
    }

    public static PlaylistItem fromJson(JSONObject json) {
        return new PlaylistItem(json.optString("title", null), json.optString("description", null),
                json.optString("mediaid", null), json.optString("image", null), json.optString("file", null));
    }

    /** A message that is not a JSON array of items gives an empty list. */
    public static List<PlaylistItem> listFromString(String json) {
        List<PlaylistItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title).put("description", description).put("mediaid", mediaId).put("image", image).put("file", file);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
