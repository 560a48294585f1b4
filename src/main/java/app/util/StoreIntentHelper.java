/*
 * Builds a view intent for the market details page of a package name, ready to be passed to
 * startActivity.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;

public abstract class StoreIntentHelper {
    /**
     * The store listing of the given package, opened outside this task's back stack.
     */
    public static Intent createStoreIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_DOCUMENT with MULTIPLE_TASK gives the store a task of its own, and NO_HISTORY drops
        // it once it is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
}
