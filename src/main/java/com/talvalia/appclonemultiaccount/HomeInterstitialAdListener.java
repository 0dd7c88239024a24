/*
 * Shows the home screen's interstitial ad as soon as it finishes loading, through HomeActivity's
 * package-private mInterstitialAd field.
 */
package com.talvalia.appclonemultiaccount;

import com.google.android.gms.ads.AdListener;

class HomeInterstitialAdListener extends AdListener {

    final private HomeActivity homeActivity;

    HomeInterstitialAdListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onAdLoaded() {
        homeActivity.mInterstitialAd.show();
    }
}
