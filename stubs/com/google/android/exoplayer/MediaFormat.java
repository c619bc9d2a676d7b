// Stand-in for ExoPlayer 1.x's MediaFormat (com.google.android.exoplayer, not served): a track format.
package com.google.android.exoplayer;

public class MediaFormat {
    public String trackId;
    public String mimeType;
    public int bitrate;
    public boolean adaptive;
    public int width;
    public int height;
    public String language;
}
