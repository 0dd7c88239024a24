/*
 * Once an ad loads, replaces the fragment's interstitial listener with an AdStatusListener that
 * keeps a link back to this listener and its fragment.
 */
package com.talvalia.appclonemultiaccount.ui.fragment;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final CloneAppFragment fragment;
    AdLoadListener(CloneAppFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onAdLoaded() {
        fragment.mInterstitialAd.setAdListener(new AdStatusListener(this));
    }

}
