package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's response info (not served with these calls): the mediation adapter class
 * that filled the request.
 */
public final class ResponseInfo {
    private final String mediationAdapterClassName;

    /**
     * Only the adapter class name here; AdMob's ResponseInfo also carries a response id.
     */
    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
