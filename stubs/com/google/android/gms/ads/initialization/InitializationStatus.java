// Stand-in for Google Mobile Ads' InitializationStatus: an empty status, as nothing is set up.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
