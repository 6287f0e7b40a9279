// Stand-in for ExoPlayer's MergingMediaSource (exoplayer 2.11 is not served here): it only keeps the merged sources.
package com.google.android.exoplayer2.source;

public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    /**
     * A getter ExoPlayer's MergingMediaSource does not offer.
     */
    public MediaSource[] getMediaSources() {
        return mediaSources;
    }
}
