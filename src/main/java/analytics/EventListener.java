/*
 * Callback contract that receives an event by name together with the Bundle of its parameters.
 */
package analytics;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String eventName, Bundle bundle);
}
