package galtetia.SimplePowerManagement;

import android.app.Activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Receives the MobileAds.initialize completion callback for the main, music and settings screens;
 * the body is empty, so nothing waits for initialization.
 */
class AdInitListener implements OnInitializationCompleteListener {

    final Activity owner;

    AdInitListener(Activity owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {

    }


}
