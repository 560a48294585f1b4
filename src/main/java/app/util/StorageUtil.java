/*
 * Holds storage paths built once, at class load, from the external storage directory, and checks
 * whether a content URI query returns any row.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

public abstract class StorageUtil {

    public static final String externalRoot = Environment.getExternalStorageDirectory() + "/";
    public static final String appDir = (externalRoot + "sampledev/");

    static String pathCache = "";

    /**
     * A null URI, a null cursor, an empty result or any query exception all give false;
     * try-with-resources closes the cursor.
     */
    public static boolean hasRows(Context context, Uri uri) {
        if (uri == null) return false;
        boolean hasItem = false;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                hasItem = true;
            }
            return hasItem;
        } catch (Exception ignored) { }
        return false;
    }
}
