// Stand-in for ExoPlayer's Util (exoplayer 2.11 is not served here): only the user agent string.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + "/1.0.0 (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.11.0";
    }
}
