package galtetia.SimplePowerManagement;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * MobileAds initialization callback. It keeps the activity but does nothing on completion.
 */
class AdInitListener implements OnInitializationCompleteListener {
    final SimpleSettingActivity activity;

    AdInitListener(SimpleSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
