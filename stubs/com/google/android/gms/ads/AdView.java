/*
 * Stand-in for the AdMob banner view (Google Mobile Ads), which no package registry serves. It is
 * not the real ad service: it only lets the layouts hold an ad spot, which it shows as a plain grey
 * strip, and it takes a request without fetching any ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * AdMob's AdView is a ViewGroup; this is a plain View.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(AdRequest request) {
    }
}
