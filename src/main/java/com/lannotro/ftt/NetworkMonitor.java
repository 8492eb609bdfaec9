/*
 * Turns the platform's network callbacks into a status of 1 or 0 and a reachability flag for the
 * engine.
 */
package com.lannotro.ftt;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Registered by FTTMainActivity.onResume: keeps FTTDeviceManager.networkStatus and tells the
 * engine whether the internet is reachable.
 */
public class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        // The status is set before the engine is told, so a read of networkStatus during the
        // native call already sees the new value.
        FTTDeviceManager.networkStatus = 1;
        FTTJNI.setReachability(true);
    }

    @Override
    public void onLost(Network network) {
        FTTDeviceManager.networkStatus = 0;
        FTTJNI.setReachability(false);
    }
}
