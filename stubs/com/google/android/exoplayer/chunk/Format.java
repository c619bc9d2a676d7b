// Stand-in for ExoPlayer 1.x's chunk Format (com.google.android.exoplayer, not served): c bitrate, d width, e height.
package com.google.android.exoplayer.chunk;

public class Format {
    public int c;
    public int d;
    public int e;
}
