/*
 * Stand-in for the ad service's full-screen ad (play-services-ads is not served and there is no
 * ad server here). It never loads an ad: isLoaded() is false and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Fixed false; the real ad reports true once one has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
