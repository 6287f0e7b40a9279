// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served here): empty callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
