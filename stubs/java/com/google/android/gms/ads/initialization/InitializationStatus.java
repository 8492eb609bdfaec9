package com.google.android.gms.ads.initialization;

/**
 * Stand-in for AdMob's initialization status (not served with these calls): handed to the
 * completion listener; the game reads nothing from it.
 */
public interface InitializationStatus {
}
