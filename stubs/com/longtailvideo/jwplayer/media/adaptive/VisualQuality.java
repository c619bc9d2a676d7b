// Stand-in for JW Player's VisualQuality (com.longtailvideo.jwplayer, not served): the quality shown, how and why it was chosen.
package com.longtailvideo.jwplayer.media.adaptive;

public class VisualQuality {
    public enum Mode { MANUAL, AUTO }

    public enum Reason { INITIAL, API, AUTO, UNKNOWN }

    public final Mode mode;
    public final Reason reason;
    public final QualityLevel qualityLevel;

    public VisualQuality(Mode mode, Reason reason, QualityLevel qualityLevel) {
        this.mode = mode;
        this.reason = reason;
        this.qualityLevel = qualityLevel;
    }
}
