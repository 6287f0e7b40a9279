// Stand-in for ExoPlayer's DefaultDataSourceFactory (exoplayer 2.11 is not served here): nothing is loaded.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Both arguments are ignored and there is no createDataSource, unlike ExoPlayer's.
 */
public class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
