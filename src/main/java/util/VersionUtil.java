/*
 * Reads this app's own version name through the PackageManager.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class VersionUtil {
    /**
     * The versionName of this package's manifest, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // versionName itself can be null when the manifest declares none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
