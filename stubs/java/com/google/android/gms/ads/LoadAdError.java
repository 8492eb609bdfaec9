package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's load error (not served with these calls): an AdError with the response
 * info of the failed request, null when no ad network answered.
 */
public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    /**
     * No domain or cause here, unlike AdMob's LoadAdError constructor.
     */
    public LoadAdError(int code, String message, ResponseInfo responseInfo) {
        super(code, message);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
