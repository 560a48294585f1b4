// Stand-in for Google Mobile Ads' InterstitialAd: no ads are served, so load reports a failure at
// once and no instance is ever handed out.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {

    /** Error code for "the request succeeded but there was no ad to give". */
    private static final int ERROR_CODE_NO_FILL = 3;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        // Always fails at once with no-fill code 3, so onAdLoaded is never reached, whereas the
        // real load runs asynchronously and can succeed.
        callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad: ads are not served in this build."));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    }

    public void show(Activity activity) {
    }
}
