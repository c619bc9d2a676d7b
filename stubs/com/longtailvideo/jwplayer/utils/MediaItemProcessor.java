// Stand-in for JW Player's MediaItemProcessor (com.longtailvideo.jwplayer, not served): makes scheme-relative file URLs absolute.
package com.longtailvideo.jwplayer.utils;

import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

public final class MediaItemProcessor {
    public static String processUrl(String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }

    public static void processItem(PlaylistItem item) {
        item.file = processUrl(item.file);
        item.image = processUrl(item.image);
    }

    public static void processCaptions(List<Caption> captions) {
        for (Caption caption : captions) {
            caption.file = processUrl(caption.file);
        }
    }
}
