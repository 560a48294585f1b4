// Stand-in for Google Mobile Ads' AdSize: a plain width/height pair in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Height in dp of a standard banner; no ad is shown, so it is not tuned to the screen. */
    private static final int BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }
}
