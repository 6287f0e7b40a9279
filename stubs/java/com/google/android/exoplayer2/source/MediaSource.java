// Stand-in for ExoPlayer's MediaSource (exoplayer 2.11 is not served here): an empty interface.
package com.google.android.exoplayer2.source;

/**
 * Empty here, unlike ExoPlayer's MediaSource, which declares the loading methods.
 */
public interface MediaSource {
}
