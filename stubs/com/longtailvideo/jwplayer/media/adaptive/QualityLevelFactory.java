// Stand-in for JW Player's QualityLevelFactory (com.longtailvideo.jwplayer, not served): builds quality levels and their labels.
package com.longtailvideo.jwplayer.media.adaptive;

public final class QualityLevelFactory {
    public static QualityLevel createAuto() {
        return new QualityLevel(0, 0, 0, "Auto");
    }

    public static QualityLevel create(int width, int height, int bitrate) {
        return new QualityLevel(width, height, bitrate, height > 0 ? height + "p" : bitrate / 1000 + " kbps");
    }

    public static QualityLevel createWithLabel(int width, int height, int bitrate, String label) {
        return new QualityLevel(width, height, bitrate, label);
    }
}
