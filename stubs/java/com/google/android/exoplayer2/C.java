// Stand-in for ExoPlayer's C constants (exoplayer 2.11 is not served here).
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
