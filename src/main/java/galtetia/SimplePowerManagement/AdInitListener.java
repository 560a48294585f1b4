package galtetia.SimplePowerManagement;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Receives the MobileAds.initialize completion callback; the body is empty, so nothing waits for
 * initialization.
 */
class AdInitListener implements OnInitializationCompleteListener {

    final SimpleMainActivity owner;

    AdInitListener(SimpleMainActivity outer) {
        owner = outer;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {

    }


}
