/*
 * Stand-in for the ad service's listener (play-services-ads is not served and there is no ad
 * server here). Only the member the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
