// Stand-in for JW Player's RendererFactory (com.longtailvideo.jwplayer, not served): only the listener for track and renderer events.
package com.longtailvideo.jwplayer.exoplayer;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;

public final class RendererFactory {
    public interface Listener {
        void onTracksAvailable(int state);

        void onVideoFormatChanged(Format format, int formatChangeReason);

        void onAudioFormatChanged(Format format, int formatChangeReason);

        void onDecoderInitialized(String decoderName);

        void onDroppedFrames(int count);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, int type, long mediaStartTimeMs, long mediaEndTimeMs);

        void onAvailableRangeChanged(TimeRange timeline);
    }
}
