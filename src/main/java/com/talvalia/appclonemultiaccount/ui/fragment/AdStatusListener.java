/*
 * Reports the fragment's interstitial ad events as short toasts on the hosting activity. It
 * reaches the fragment through the AdLoadListener it was built with. When the ad closes, it starts
 * loading the next ad with the fragment's shared adRequest, so another can be ready for the next
 * show. A failed load only shows a toast and requests nothing.
 */
package com.talvalia.appclonemultiaccount.ui.fragment;

import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

class AdStatusListener extends AdListener {
    final AdLoadListener loadListener;

    AdStatusListener(AdLoadListener loadListener){
        this.loadListener=loadListener;
    }

    @Override
    public void onAdLoaded() {
        Toast.makeText(loadListener.fragment.getActivity(), "Ad is loaded!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        Toast.makeText(loadListener.fragment.getActivity(), "Ad is closed!", Toast.LENGTH_SHORT).show();
        loadListener.fragment.mInterstitialAd.loadAd(loadListener.fragment.adRequest);

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Toast.makeText(loadListener.fragment.getActivity(), "Ad is error!", Toast.LENGTH_SHORT).show();

    }

}
