/*
 * Stand-in for the ad service's request (play-services-ads is not served and there is no ad
 * server here). Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
