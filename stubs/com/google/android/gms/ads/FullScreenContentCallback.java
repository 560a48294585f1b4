// Stand-in for Google Mobile Ads' FullScreenContentCallback: the events of a full-screen ad, empty
// by default for callers to override.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
