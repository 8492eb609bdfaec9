package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's own mediation adapter (not served with these calls): the class that keys
 * an ad request's extras bundle and names the adapter that filled an ad.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {}
}
