package galtetia.SimplePowerManagement;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Receives the MobileAds initialization result; completion is ignored.
 */
class AdInitListener implements OnInitializationCompleteListener {
        final SimpleMusicActivity activity;

        AdInitListener(SimpleMusicActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) { }
    }
