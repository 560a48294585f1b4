/*
 * Robolectric tests for the battery status, plugin, charge-log and health-alert screens. Each test
 * first seeds state, either shared preferences or rows in the charge-log database through
 * MainActivityTest helpers. It then builds the activity with Robolectric so its opening steps run.
 * Finally it reads views by id, posted notifications, vibration, spoken text and whether the
 * screen finished. The static helpers text, startStatus, assertCounts and rows are shared by the
 * tests.
 */
package galtetia.SimplePowerManagement;

import static galtetia.SimplePowerManagement.MainActivityTest.addRow;
import static galtetia.SimplePowerManagement.MainActivityTest.app;
import static galtetia.SimplePowerManagement.MainActivityTest.daysAgo;
import static galtetia.SimplePowerManagement.MainActivityTest.deliver;
import static galtetia.SimplePowerManagement.MainActivityTest.log;
import static galtetia.SimplePowerManagement.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Casts straight to TextView, so a wrong id fails the test with a NullPointerException or
     * ClassCastException rather than an assertion message.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes action, ratio and sType both to preferences and to the launch intent, so the screen
     * sees the same values whichever source it reads; commit() rather than apply() makes the write
     * finish before the activity is built.
     */
    static SimpleBatteryStatusActivity startStatus(String action, int ratio, String sType) {
        prefs().edit().putString("action", action).putInt("ratio", ratio).putString("sType", sType).commit();
        Intent intent = new Intent(app(), SimpleBatteryStatusActivity.class)
                .putExtra("action", action).putExtra("ratio", ratio).putExtra("sType", sType);
        // setup() runs the create, start and resume steps, so everything the screen does on
        // opening has happened when get() returns.
        return Robolectric.buildActivity(SimpleBatteryStatusActivity.class, intent).setup().get();
    }

    @Test
    public void statusScreenShowsFullChargeWithSongAndClearsOnUnplug() {
        // The song path stored next ends in the same 7 passed to onDevice; nNotificationMode is
        // set so a posted notification can be expected below.
        MusicActivityTest.onDevice(7);
        prefs().edit().putString("asp", "/external/audio/media/7").putString("asn", "Frog song").putBoolean("nNotificationMode", true).commit();
        SimpleBatteryStatusActivity status = startStatus("fulled", 45, "");

        // At 45% the top two bars have no background and bar3 has one; a lit bar differs from an
        // unlit one only in whether getBackground() is null.
        assertEquals("45%", text(status, R.id.ratioTxt));
        assertNull(status.findViewById(R.id.bar5).getBackground());
        assertNull(status.findViewById(R.id.bar4).getBackground());
        assertNotNull(status.findViewById(R.id.bar3).getBackground());
        assertEquals("Frog song", text(status, R.id.musicTxt));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.text" is the extras key Notification.Builder uses for the content text, so this
        // reads the message of the first notification posted.
        assertEquals(app().getString(R.string.info_contents_txt_5), shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());

        // Unplugging clears bar3 while bar2 stays lit, and resets the saved action to an empty
        // string; the key stays present, which is why "" and not the null default comes back.
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(status.findViewById(R.id.bar3).getBackground());
        assertNotNull(status.findViewById(R.id.bar2).getBackground());
        assertEquals("", prefs().getString("action", null));
    }

    @Test
    public void statusScreenSpeaksLowWarning() {
        // The "tts" action with sType LOW shows the warning in textView20 and records the 20%
        // level under nTtsModeInt4.
        SimpleBatteryStatusActivity status = startStatus("tts", 20, "LOW");
        TextView warning = status.findViewById(R.id.textView20);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(app().getString(R.string.content_txt_25), warning.getText().toString());
        assertEquals("20%", text(status, R.id.ratioTxt));
        assertEquals(20, prefs().getInt("nTtsModeInt4", 0));

        // The shadow keeps the listener handed to TextToSpeech; calling it with SUCCESS plays the
        // engine's init callback, after which the warning text must have been spoken.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(app().getString(R.string.content_txt_25), tts.getLastSpokenText());
    }

    @Test
    public void statusScreenWithoutSavedActionFinishesAndShowsDefaultSong() {
        // With an empty action the screen finishes during setup, yet musicTxt must still hold the
        // default song text.
        SimpleBatteryStatusActivity status = startStatus("", 0, "");
        assertTrue(status.isFinishing());
        assertEquals(app().getString(R.string.content_txt_50), text(status, R.id.musicTxt));
    }

    @Test
    public void pluginScreenShowsLevelVibratesAndClosesItself() throws InterruptedException {
        // The level comes only from the extra here; the screen shows it and gives one 100 ms
        // vibration.
        Intent intent = new Intent(app(), SimplePluginActivity.class).putExtra("action", "start").putExtra("ratio", 45);
        SimplePluginActivity plugin = Robolectric.buildActivity(SimplePluginActivity.class, intent).setup().get();
        assertEquals("45%", text(plugin, R.id.ratioTxt));
        assertNull(plugin.findViewById(R.id.bar4).getBackground());
        assertEquals(100L, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Half a second of looper time does not close the screen; the loop below then waits real
        // time, up to 100 × 50 ms = 5 s, so the close is expected from something running on
        // wall-clock time rather than on the idled main looper.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(plugin.isFinishing());
        for (int i = 0; i < 100 && !plugin.isFinishing(); i++) Thread.sleep(50);
        assertTrue(plugin.isFinishing());

        // Without a ratio extra the level falls back to 0 and shows as "0%".
        SimplePluginActivity noRatio = Robolectric.buildActivity(SimplePluginActivity.class,
                new Intent(app(), SimplePluginActivity.class).putExtra("action", "start")).setup().get();
        assertEquals("0%", text(noRatio, R.id.ratioTxt));
    }

    /**
     * Reads the six per-type counters in this fixed order; counts needs at least six values or the
     * loop throws ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    static void assertCounts(Activity a, String... counts) {
        int[] ids = {R.id.textView43, R.id.textView44, R.id.textView45, R.id.textView46, R.id.textView47, R.id.textView49};
        for (int i = 0; i < ids.length; i++) assertEquals(counts[i], text(a, ids[i]));
    }

    /**
     * Header rows count as adapter items, so they are subtracted to leave only logged events.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void chargeLogShowsTodayAndYesterdayWithCountsPerType() {
        SQLiteDatabase db = log();
        // Seven rows today at 09:00, FU twice, plus two yesterday, NO at 09:00 and OH at 22:00, so
        // the two tabs show different lists and counts.
        for (String type : new String[]{"FU", "FU", "NO", "OC", "OH", "OV", "CO"}) addRow(db, daysAgo(0, "09:00:00"), type);
        addRow(db, daysAgo(1, "09:00:00"), "NO");
        addRow(db, daysAgo(1, "22:00:00"), "OH");
        db.close();

        SimpleChargeLogActivity logScreen = Robolectric.buildActivity(SimpleChargeLogActivity.class).setup().get();
        assertEquals(7, rows(logScreen.findViewById(R.id.cLoglist)));
        // Seven rows fill six counters as 2+1+1+1+1+1, the 2 being the doubled FU in slot one.
        assertCounts(logScreen, "2", "1", "1", "1", "1", "1");

        ((TabHost) logScreen.findViewById(R.id.tabHost)).setCurrentTabByTag("tab2");
        // tab2 holds yesterday: the counters now read 0,1,0,1,0,0, tying slots two and four to NO
        // and OH and showing slot one drop to 0 with no FU rows.
        assertEquals(2, rows(logScreen.findViewById(R.id.cLoglist2)));
        assertCounts(logScreen, "0", "1", "0", "1", "0", "0");
    }

    @Test
    public void chargeLogOfAnEmptyDayShowsZeros() {
        // Nothing is added to the log, so every counter must show "0" rather than stay blank.
        SimpleChargeLogActivity logScreen = Robolectric.buildActivity(SimpleChargeLogActivity.class).setup().get();
        assertEquals(0, rows(logScreen.findViewById(R.id.cLoglist)));
        assertCounts(logScreen, "0", "0", "0", "0", "0", "0");
    }

    @Test
    public void dangerAlertShowsTheHealthMessageAndCloses() {
        // Each pair is an sHealth value and its expected text; 3, 5 and 7 each give a different
        // message.
        int[][] cases = {{3, R.string.content_txt_64}, {5, R.string.content_txt_65}, {7, R.string.content_txt_66}};
        for (int[] c : cases) {
            Intent intent = new Intent(app(), SimpleBatteryAlertActivity.class).putExtra("sHealth", c[0]);
            SimpleBatteryAlertActivity alert = Robolectric.buildActivity(SimpleBatteryAlertActivity.class, intent).setup().get();
            assertEquals(app().getString(c[1]), text(alert, R.id.alertTxt));
            // The close handler is passed a null View, so it must not use its argument.
            alert.onCloseClicked(null);
            assertTrue(alert.isFinishing());
        }
    }
}
