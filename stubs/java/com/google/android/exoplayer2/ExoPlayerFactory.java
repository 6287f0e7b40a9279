// Stand-in for ExoPlayer's ExoPlayerFactory (exoplayer 2.11 is not served here).
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    /**
     * The context is ignored, unlike ExoPlayer, which builds renderers from it.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
