// Stand-in for ExoPlayer 1.x's MediaCodecTrackRenderer (com.google.android.exoplayer, not served): only its decoder error.
package com.google.android.exoplayer;

public class MediaCodecTrackRenderer {
    public static class DecoderInitializationException extends Exception {
        public final String decoderName;

        public DecoderInitializationException(String message, String decoderName) {
            super(message);
            this.decoderName = decoderName;
        }
    }
}
