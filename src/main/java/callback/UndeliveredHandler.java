/*
 * Callback that the channels use to hand back elements that were never delivered.
 */
package callback;

/**
 * Gets each element a channel drops or refuses.
 */
public interface UndeliveredHandler {
    void onUndelivered(Object element);
}
