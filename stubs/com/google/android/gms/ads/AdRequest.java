/*
 * Stand-in for the AdMob ad request (Google Mobile Ads), which no package registry serves. It
 * carries nothing: the AdView stand-in shows no real ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
