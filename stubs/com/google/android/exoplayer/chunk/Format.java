// Stand-in for ExoPlayer 1.x's chunk Format (com.google.android.exoplayer, not served): a chunk's bitrate, width and height.
package com.google.android.exoplayer.chunk;

public class Format {
    public int bitrate;
    public int width;
    public int height;
}
