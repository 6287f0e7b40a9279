// Stand-in for Google Mobile Ads' RewardItem (play-services-ads is not served here): an empty interface.
package com.google.android.gms.ads.reward;

/**
 * Empty, unlike the real getType and getAmount.
 */
public interface RewardItem {
}
