// Stand-in for JW Player's TimeParser (com.longtailvideo.jwplayer, not served): a time in seconds as the web player sends it, in ms.
package com.longtailvideo.jwplayer.utils;

public final class TimeParser {
    /** Throws NumberFormatException for text that is no number. */
    public static long parseTime(String seconds) {
        return (long) (Double.parseDouble(seconds) * 1000);
    }
}
