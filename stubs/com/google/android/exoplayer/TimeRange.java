// Stand-in for ExoPlayer 1.x's TimeRange (com.google.android.exoplayer, not served): a seekable range, its start and end in ms.
package com.google.android.exoplayer;

public class TimeRange {
    public final long startMs, endMs;

    public TimeRange(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public long[] getCurrentBoundsMs(long[] out) {
        out[0] = startMs;
        out[1] = endMs;
        return out;
    }
}
