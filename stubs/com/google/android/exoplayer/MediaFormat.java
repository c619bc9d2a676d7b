// Stand-in for ExoPlayer 1.x's MediaFormat (com.google.android.exoplayer, not served): a track format; a track id, b mime type,
// c bitrate, g adaptive, h width, i height, r language.
package com.google.android.exoplayer;

public class MediaFormat {
    public String a;
    public String b;
    public int c;
    public boolean g;
    public int h;
    public int i;
    public String r;
}
