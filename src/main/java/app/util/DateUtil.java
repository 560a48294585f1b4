/*
 * Formats the current time, or any epoch-millisecond instant, with a caller's pattern under the
 * Korean locale, building a fresh formatter on each call.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateUtil {
    public static String formatNow(String pattern) {
        return formatDate(pattern, System.currentTimeMillis());
    }

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(millis);
    }
}
