package galtetia.SimplePowerManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryManager.BATTERY_PLUGGED_AC : 0);
    }

    static void deliver(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gaugeShowsPercentAndFillsBarsForTheLevel() {
        SimpleMainActivity main = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        int[] bars = {R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5};

        deliver(battery(57, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("57%", ((TextView) main.findViewById(R.id.ratioTxt)).getText().toString());
        for (int i = 0; i < 5; i++) {
            // 40-59 fills bars 1 to 3; charging keeps bar 3 filled and makes it blink.
            if (i < 3) assertNotNull(main.findViewById(bars[i]).getBackground());
            else assertNull(main.findViewById(bars[i]).getBackground());
        }
        assertNotNull(main.findViewById(R.id.bar3).getAnimation());

        deliver(battery(85, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("85%", ((TextView) main.findViewById(R.id.ratioTxt)).getText().toString());
        for (int i = 0; i < 5; i++) {
            // 80-94 while not charging: the current bar (5) shows empty, 1 to 4 stay filled.
            if (i < 4) assertNotNull(main.findViewById(bars[i]).getBackground());
            else assertNull(main.findViewById(bars[i]).getBackground());
        }
    }
}
