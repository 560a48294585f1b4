/*
 * Holds three drawable resource ids as fixed integer constants.
 */
package res;

public abstract class Drawables {
    public static final int batteryIcon = 2131231205;
    public static final int chargeIcon = 2131231340;
    public static final int pushIcon = 2131230963;
}
