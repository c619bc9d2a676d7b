// Stand-in for ExoPlayer 1.x's ExtractorSampleSource (com.google.android.exoplayer, not served): only its unknown-format error.
package com.google.android.exoplayer.extractor;

public class ExtractorSampleSource {
    public static class UnrecognizedInputFormatException extends Exception {
        public UnrecognizedInputFormatException(String message) {
            super(message);
        }
    }
}
