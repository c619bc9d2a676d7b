// Stand-in for JW Player's TrackSelector (com.longtailvideo.jwplayer, not served): the item's tracks and the selected one of each type.
package com.longtailvideo.jwplayer.exoplayer;

import com.google.android.exoplayer.MediaFormat;
import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class TrackSelector {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    public final int[] selectedTracks = {-1, -1, -1};
    public ExoPlayerWrapper player;
    public boolean tracksParsed;
    public boolean captionsSelected;
    public int textRendererIndex = TYPE_TEXT;
    public final List<QualityLevel> qualityLevels = new ArrayList<>();
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public MediaFormat[] textFormats = new MediaFormat[0];
    public final EventSink eventSink;
    public final String itemId;

    public TrackSelector(ExoPlayerWrapper player, EventSink eventSink, String itemId) {
        this.player = player;
        this.eventSink = eventSink;
        this.itemId = itemId;
    }

    public void selectTrack(int type, int index) {
        selectedTracks[type] = index;
        if (type == TYPE_TEXT) captionsSelected = index >= 0;
        player.setSelectedTrack(type, index);
    }

    public void setTextFormats(MediaFormat[] formats) {
        textFormats = formats;
    }

    public static MediaFormat[] getVideoFormats(ExoPlayerWrapper player) {
        return player.getTrackFormats(TYPE_VIDEO);
    }

    public static MediaFormat[] getAudioFormats(ExoPlayerWrapper player) {
        return player.getTrackFormats(TYPE_AUDIO);
    }

    public static MediaFormat[] getTextFormats(ExoPlayerWrapper player) {
        return player.getTrackFormats(TYPE_TEXT);
    }

    public static String toJson(List<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item instanceof QualityLevel ? ((QualityLevel) item).toJson() : ((AudioTrack) item).toJson());
        }
        return array.toString();
    }
}
