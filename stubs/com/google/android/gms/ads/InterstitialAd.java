// Stand-in for the ad SDK's InterstitialAd (the SDK is not served here): a request is kept but never
// loads, so isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdRequest mRequest;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener is dropped, so onAdLoaded and onAdFailedToLoad never run, unlike in the SDK.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        mRequest = request;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
