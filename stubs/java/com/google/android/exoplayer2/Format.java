// Stand-in for ExoPlayer's Format (exoplayer 2.11 is not served here): nothing is decoded, so it holds nothing.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format();
    }
}
