// Stand-in for ExoPlayer's MimeTypes (exoplayer 2.11 is not served here).
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String TEXT_VTT = "text/vtt";
}
