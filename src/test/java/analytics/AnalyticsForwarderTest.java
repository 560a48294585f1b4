/*
 * Checks under Robolectric that AnalyticsForwarder passes each onEvent to its logger with origin
 * clx, the same event name and the very same Bundle.
 */
package analytics;

import static org.junit.Assert.*;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsForwarderTest {
    @Test
    public void onEventLogsUnderClx() {
        List<Object> logged = new ArrayList<>();
        Bundle bundle = new Bundle();
        // The lambda stands in for the logger and records its three arguments in the order they
        // arrive.
        new AnalyticsForwarder((origin, name, b) -> {
            logged.add(origin);
            logged.add(name);
            logged.add(b);
        }).onEvent("charged", bundle);
        assertEquals(List.of("clx", "charged"), logged.subList(0, 2));
        // assertSame requires the Bundle to be passed through unchanged, not copied.
        assertSame(bundle, logged.get(2));
    }
}
