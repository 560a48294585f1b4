/*
 * Reads and writes the "PM_PREF_SIMPLE" preferences. A static check reports whether any of three
 * low-battery flags is set, and subclasses write single values with commit, which blocks until the
 * value is stored.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;

public abstract class PrefsActivity extends Activity {

    /**
     * Missing keys count as false, so all three flags unset gives false.
     */
    public static boolean isLowBatteryMode(SharedPreferences prefs) {
        return prefs.getBoolean("nTTSModeLowBattery", false) || prefs.getBoolean("nTTSModeVeryLowBattery", false) || prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor edit = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }
}
