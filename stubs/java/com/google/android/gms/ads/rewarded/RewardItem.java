package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for AdMob's reward item (not served with these calls): handed to the earned-reward
 * listener; the game reads nothing from it.
 */
public interface RewardItem {
}
