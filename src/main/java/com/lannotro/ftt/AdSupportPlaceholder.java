package com.lannotro.ftt;

/**
 * The concrete FTTAdSupport the game creates, with one reward amount and one video kind per slot.
 */
public final class AdSupportPlaceholder extends FTTAdSupport {
    public AdSupportPlaceholder() {
        rewardAmounts = new int[3];
        videoTypes = new int[] { AD_REWARDED_VIDEO, AD_NON_REWARDED_VIDEO, AD_INTERSTITIAL };
    }
}
