/*
 * Drives a manual run of the app's main path. It builds SimpleMainActivity and, because
 * Robolectric only records started services, builds and starts the requested service itself. It
 * then broadcasts a battery change built from system properties, drains the main looper so
 * receivers run, and prints the ratio text and the state of the five bars.
 */
package galtetia.SimplePowerManagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches the launcher activity under Robolectric, starts the service it asks
 * for (the host's part), delivers a battery broadcast with -Dlevel and -Dplugged, and prints what
 * the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleMainActivity main = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        // Robolectric records the start without running the service. The result is null when the
        // activity asked for none, and then no service is built.
        Intent asked = shadowOf(app).getNextStartedService();
        if (asked != null) {
            // startCommand(0, 1) means no flags and start id 1, as a first start from the system.
            Robolectric.buildService(SimpleBatteryManageService.class, asked).create().startCommand(0, 1);
            System.out.println("service started: " + asked.getComponent().getShortClassName());
        }
        // Defaults are level 57 of scale 100 and unplugged. Run, for example, with -Dlevel=90
        // -Dplugged=1.
        int level = Integer.parseInt(System.getProperty("level", "57"));
        // Any value other than 0 counts as plugged.
        boolean plugged = !"0".equals(System.getProperty("plugged", "0"));
        // Plugged sends AC with CHARGING status, unplugged sends 0 with DISCHARGING.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Broadcast delivery is queued on the main looper, so idle lets the receivers update the
        // views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(((TextView) main.findViewById(R.id.ratioTxt)).getText());
        int[] bars = {R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5};
        StringBuilder shown = new StringBuilder("bars 1-5:");
        for (int bar : bars) {
            // A bar counts as filled whenever it has any background drawable at all.
            shown.append(main.findViewById(bar).getBackground() != null ? " filled" : " empty");
        }
        System.out.println(shown + (plugged ? " (charging, current bar blinks)" : ""));
    }
}
