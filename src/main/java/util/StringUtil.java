/*
 * Static helper with a null-safe emptiness test for strings.
 */
package util;

public abstract class StringUtil {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
