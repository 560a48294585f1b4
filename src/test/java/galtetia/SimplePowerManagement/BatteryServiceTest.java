/*
 * Runs SimpleBatteryManageService end to end under Robolectric. Each test seeds options in
 * PM_PREF_SIMPLE, builds the service, delivers battery and power broadcasts through
 * MainActivityTest's helpers, then checks preferences, posted notifications, the foreground status
 * view, the media player, the vibrator, music volume and rows of the charge-history database.
 * Alarm tests use fire, a charging 99 then 100, to reach full charge afresh. Quiet-hour tests move
 * the default time zone, and tearDown puts it back.
 */
package galtetia.SimplePowerManagement;

import static galtetia.SimplePowerManagement.MainActivityTest.battery;
import static galtetia.SimplePowerManagement.MainActivityTest.deliver;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import app.player.TimingConfig;
import app.util.DateUtil;
import galtetia.SimplePowerManagement.common.SimpleAlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {
    /**
     * Data source of the bundled alarm sound. The service uses it whenever no chosen song can be
     * played.
     */
    static final String RAW = "android.resource://galtetia.SimplePowerManagement/" + R.raw.frog_hongnanpa;
    /**
     * Captured once when the class loads so that tearDown can undo clockAt.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    static final int CHG = BatteryManager.BATTERY_STATUS_CHARGING, DIS = BatteryManager.BATTERY_STATUS_DISCHARGING;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the screens write, so seeding a key here acts like a user's choice.
     */
    final SharedPreferences prefs = app.getSharedPreferences("PM_PREF_SIMPLE", 0);
    final AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
    final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Vibrator.class));

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // SettingsWriter's writes land before the next broadcast
        // Registers a 5000 ms duration with no preparation delay, so the shadow player can prepare
        // and play the bundled sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RAW), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Creates the service and runs one start command with start id 1, as a single startService
     * would.
     */
    static SimpleBatteryManageService service() {
        return Robolectric.buildService(SimpleBatteryManageService.class).create().startCommand(0, 1).get();
    }

    /**
     * The 99 first drops below the default target of 100, which rearms the alarm, so the 100 rings
     * again on every call.
     */
    static void fire() {
        deliver(battery(99, CHG));
        deliver(battery(100, CHG));
    }

    /**
     * Filters everything the shadow NotificationManager holds by channel id, so the count includes
     * every post so far on that channel.
     */
    List<Notification> posted(String channel) {
        List<Notification> out = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (channel.equals(n.getChannelId())) out.add(n);
        return out;
    }

    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * The intent saved in the notification's content PendingIntent, which is what a tap would
     * start.
     */
    static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Inflates the RemoteViews of the latest startForeground notification into a throwaway parent
     * so its views can be read.
     */
    static View statusView(SimpleBatteryManageService s) {
        Notification n = shadowOf(s).getLastForegroundNotification();
        return n.contentView.apply(s, new FrameLayout(s));
    }

    static int levelColor(SimpleBatteryManageService s) {
        return ((TextView) statusView(s).findViewById(R.id.batterylevel)).getCurrentTextColor();
    }

    /** Sets the default zone so that the local clock reads about hh:mm now. */
    static void clockAt(int hh, int mm) {
        // Minutes since midnight UTC, from 0 to 1439.
        long utc = (System.currentTimeMillis() / 60000) % 1440;
        // Offset wrapped into 0 to 1439. For example, target 23:30 (1410) with UTC at 01:00 (60)
        // gives 1350.
        long off = ((hh * 60 + mm - utc) % 1440 + 1440) % 1440;
        // Moved into -720 to 719 to make a valid zone offset. 1350 becomes -90, and 01:00 minus 90
        // minutes reads 23:30. The minute may tick meanwhile, hence the word about.
        if (off >= 720) off -= 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) off * 60000, "T"));
    }

    /**
     * Reads the charge-history table oldest first, as the row's type code, a space, then its
     * detail text.
     */
    List<String> rows() {
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getFilesDir() + "/batteryChargeLog.db", null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT _type, _etc FROM TB_CHARGE_HISTORY ORDER BY _id", null)) {
            while (c.moveToNext()) out.add(c.getString(0) + " " + c.getString(1));
        }
        return out;
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 s, until count posts exist. It then asserts
     * exactly count and returns the newest.
     */
    Notification waitFor(String channel, int count) throws InterruptedException {
        for (int i = 0; i < 100 && posted(channel).size() < count; i++) Thread.sleep(100);
        assertEquals(count, posted(channel).size());
        return posted(channel).get(count - 1);
    }

    @Test
    public void statusNotificationShowsPercentInColourWithIconOfTheChosenSet() {
        SimpleBatteryManageService s = service();
        // 75 is in the green band, and with no icon option set the small icon comes from the nu_
        // set.
        deliver(battery(75, CHG));
        View v = statusView(s);
        TextView level = v.findViewById(R.id.batterylevel);
        assertEquals("75%", level.getText().toString());
        assertEquals(app.getColor(R.color.battery_gauge_color_green), level.getCurrentTextColor());
        assertEquals(R.drawable.nu_75, shadowOf(s).getLastForegroundNotification().getSmallIcon().getResId());
        // Nothing is sounding and isBtn is unset, so the stop area stays hidden.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.stop_layout).getVisibility());
    }

    @Test
    public void statusNotificationBandsIconSetAndStopButton() {
        SimpleBatteryManageService s = service();
        // 70 is the lowest green and 69 is already yellow. 19 falls into red.
        deliver(battery(70, DIS));
        assertEquals(app.getColor(R.color.battery_gauge_color_green), levelColor(s));
        deliver(battery(69, DIS));
        assertEquals(app.getColor(R.color.battery_gauge_color_yellow), levelColor(s));
        deliver(battery(19, DIS));
        assertEquals(app.getColor(R.color.battery_gauge_color_red), levelColor(s));

        // sBatteryStatus 1 switches to the n_ icon set, and isBtn alone shows the stop area even
        // with nothing sounding.
        prefs.edit().putInt("sBatteryStatus", 1).putBoolean("isBtn", true).commit();
        deliver(battery(19, DIS));
        assertEquals(R.drawable.n_19, shadowOf(s).getLastForegroundNotification().getSmallIcon().getResId());
        assertEquals(View.VISIBLE, statusView(s).findViewById(R.id.stop_layout).getVisibility());
    }

    @Test
    public void fullChargeRingsTheBundledSongAndOpensMainWhichRoutesToTheStatusScreen() {
        // Music volume starts at 3 and nVolume asks for 9, so ringing raises the stream to 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        prefs.edit().putInt("nVolume", 9).commit();
        SimpleBatteryManageService s = service();
        deliver(battery(100, CHG));

        assertTrue(prefs.getBoolean("nIsAlarm", false));
        assertTrue(prefs.getBoolean("isBtn", false));
        assertEquals("fulled", prefs.getString("action", ""));
        assertEquals(DataSource.toDataSource(RAW), shadowOf(s.mediaPlayer).getDataSource());
        assertTrue(s.mediaPlayer.isPlaying());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The default alert mode is sound only, so nothing vibrates.
        assertFalse(vibrator.isVibrating());
        assertEquals(View.VISIBLE, statusView(s).findViewById(R.id.stop_layout).getVisibility());

        // The service also starts SimpleMainActivity with action fulled. Building it forwards to
        // the status screen with ratio 100.
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleMainActivity.class.getName(), cls(toMain));
        assertEquals("fulled", toMain.getStringExtra("action"));
        Robolectric.buildActivity(SimpleMainActivity.class, toMain).setup();
        Intent toStatus = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBatteryStatusActivity.class.getName(), cls(toStatus));
        assertEquals(100, toStatus.getIntExtra("ratio", 0));
    }

    @Test
    public void alarmPlaysTheChosenSongElseTheBundledOneAndVibratesByMode() {
        Uri song = Uri.parse("content://media/external/audio/media/7");
        // Puts song id 7 on the device and gives it media info, so the shadow player can play its
        // URI.
        MusicActivityTest.onDevice(7);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(5000, 0));
        SimpleBatteryManageService s = service();

        prefs.edit().putString("asp", "/external/audio/media/7").commit();
        fire();
        assertEquals(DataSource.toDataSource(app, song), shadowOf(s.mediaPlayer).getDataSource());
        assertTrue(s.mediaPlayer.isPlaying());

        prefs.edit().putString("asp", "/external/audio/media/8").commit(); // gone from the device
        fire();
        // Id 8 cannot be found, so the bundled sound plays instead.
        assertEquals(DataSource.toDataSource(RAW), shadowOf(s.mediaPlayer).getDataSource());

        // Mode 1 is vibration only, so no new player is made, and pattern 1 is the double pulse.
        prefs.edit().putInt("nAlertMode", 1).putInt("nVibrateVal", 1).commit();
        MediaPlayer last = s.mediaPlayer;
        fire();
        assertSame(last, s.mediaPlayer);
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(TimingConfig.doublePulsePattern, vibrator.getPattern());

        // Mode 2 does both: a fresh player plays and pattern 4 is the buzz pattern.
        prefs.edit().putInt("nAlertMode", 2).putInt("nVibrateVal", 4).commit();
        fire();
        assertNotSame(last, s.mediaPlayer);
        assertTrue(s.mediaPlayer.isPlaying());
        assertArrayEquals(TimingConfig.buzzPattern(), vibrator.getPattern());
    }

    @Test
    public void quietHoursSilenceTheAlarmAcrossMidnightAndWithinADay() {
        // Quiet mode is on with no start or end time stored. Both 23:30 and 03:00 are silent, so
        // the default window spans midnight.
        prefs.edit().putBoolean("nSilentMode", true).putInt("nAlertMode", 2).putInt("nVolume", 9).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SimpleBatteryManageService s = service();
        int[][] silent = {{23, 30}, {3, 0}};
        for (int[] t : silent) {
            clockAt(t[0], t[1]);
            fire();
            assertNull(s.mediaPlayer);
            assertFalse(vibrator.isVibrating());
            // A silenced alarm also leaves the music volume at 3.
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // Stored times of 13:00 to 15:00 make a window within one day. 14:00 falls inside it and
        // 16:00 outside.
        prefs.edit().putString("nStartTime", "13:00").putString("nEndTime", "15:00").commit();
        clockAt(14, 0);
        fire();
        assertNull(s.mediaPlayer);

        clockAt(16, 0);
        fire();
        assertTrue(s.mediaPlayer.isPlaying());
        assertTrue(vibrator.isVibrating());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void alarmFiresOncePerReachOfTheTargetAndLeavingItRearms() {
        // The target is 80 instead of 100, so reaching 80 while charging rings.
        prefs.edit().putInt("nBatteryLevel", 80).commit();
        SimpleBatteryManageService s = service();
        deliver(battery(80, CHG));
        MediaPlayer first = s.mediaPlayer;
        assertTrue(first.isPlaying());
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // A second 80 finds nIsAlarm set, so there is no new player and no new activity start.
        deliver(battery(80, CHG));
        assertSame(first, s.mediaPlayer);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Dropping below the target clears nIsAlarm and isBtn, so the next 80 rings with a new
        // player.
        deliver(battery(79, CHG));
        assertFalse(prefs.getBoolean("nIsAlarm", true));
        assertFalse(prefs.getBoolean("isBtn", true));
        deliver(battery(80, CHG));
        assertNotSame(first, s.mediaPlayer);
        assertTrue(prefs.getBoolean("nIsAlarm", false));
    }

    @Test
    public void stopButtonOfTheStatusScreenStopsSoundVibrationAndRestoresVolume() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        prefs.edit().putInt("nVolume", 9).putInt("nAlertMode", 2).commit();
        SimpleBatteryManageService s = service();
        deliver(battery(100, CHG));
        MediaPlayer player = s.mediaPlayer;
        assertTrue(vibrator.isVibrating());

        // Opens the status screen directly with the extras that the main screen passes on.
        Intent toStatus = new Intent(app, SimpleBatteryStatusActivity.class).putExtra("action", "fulled").putExtra("ratio", 100);
        SimpleBatteryStatusActivity status = Robolectric.buildActivity(SimpleBatteryStatusActivity.class, toStatus).setup().get();
        ((ViewGroup) status.findViewById(R.id.stopLayout)).getChildAt(0).performClick();
        // Runs whatever the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(s.mediaPlayer);
        // The player is released, reaching END, not merely paused, and the service's field is
        // cleared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(vibrator.isVibrating());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(prefs.getBoolean("isBtn", true));
        // Another 100 does not ring again, and with isBtn false the stop area stays hidden.
        deliver(battery(100, CHG));
        assertNull(s.mediaPlayer);
        assertEquals(View.INVISIBLE, statusView(s).findViewById(R.id.stop_layout).getVisibility());
    }

    @Test
    public void aRestartedServiceHandlesEachBroadcastOnceAndItsDestroyEndsTheAlarm() {
        prefs.edit().putInt("nAlertMode", 2).commit();
        // Two start commands on one instance. A single logged row shows that each broadcast was
        // still handled once.
        ServiceController<SimpleBatteryManageService> c = Robolectric.buildService(SimpleBatteryManageService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        deliver(battery(57, CHG).setAction(Intent.ACTION_POWER_CONNECTED));
        deliver(battery(57, DIS));
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // A plug-in at 57 followed by an unplug at 57 logs one NO row carrying the level.
        assertEquals(List.of("NO 57%"), rows());

        deliver(battery(100, CHG));
        MediaPlayer player = c.get().mediaPlayer;
        assertTrue(vibrator.isVibrating());
        // Destroying the service releases the player and stops the vibration.
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void plugInSavesTheStartAndPostsThePlugInNotice() {
        // With cableOff false the plug-in notice is posted at once and opens SimplePluginActivity
        // with the ratio.
        prefs.edit().putBoolean("cableOff", false).commit();
        service();
        deliver(battery(57, CHG).setAction(Intent.ACTION_POWER_CONNECTED));
        assertEquals("57", prefs.getString("logStartRate", ""));
        // logStartDt records the plug-in time, compared here down to the hour.
        assertTrue(prefs.getString("logStartDt", "").startsWith(DateUtil.formatNow("yyyy-MM-dd HH")));
        Intent plugin = opens(posted("channel-plugin").get(0));
        assertEquals(SimplePluginActivity.class.getName(), cls(plugin));
        assertEquals(57, plugin.getIntExtra("ratio", 0));
    }

    @Test
    public void cableOptionsAndUnplugRowsFullNormalOvercharge() {
        // With cableOn true the plug-in notice is delayed and opens the main screen instead.
        // idleFor of 1 s runs the delayed post.
        prefs.edit().putBoolean("cableOn", true).commit();
        service();
        deliver(battery(57, CHG).setAction(Intent.ACTION_POWER_CONNECTED));
        assertTrue(posted("channel-plugin").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SimpleMainActivity.class.getName(), cls(opens(posted("channel-plugin").get(0))));

        deliver(battery(100, CHG));
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        // Unplugging after a full charge clears both alarm flags and logs an FU row at 100.
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(prefs.getBoolean("nIsAlarm", true));
        assertFalse(prefs.getBoolean("isBtn", true));

        // An unplug at 57 logs NO. Backdating logStartDt by 605 minutes, over 10 hours, turns the
        // next unplug into an OC row.
        deliver(battery(57, DIS));
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        prefs.edit().putString("logStartDt", DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() - 605 * 60000L)).commit();
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(List.of("FU 100%", "NO 57%", "OC 57%"), rows());
    }

    @Test
    public void overheatLogsACautionShownByTheLogAndReachesTheAlertScreen() throws Exception {
        // nBatteryStatusCautionAlert 1 turns on the health alerts.
        prefs.edit().putInt("nBatteryStatusCautionAlert", 1).commit();
        service();
        deliver(battery(40, CHG).setAction(Intent.ACTION_POWER_CONNECTED));
        // An OVERHEAT health sets action dangerAlert and posts a notice on the danger channel.
        deliver(battery(40, CHG).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        assertEquals("dangerAlert", prefs.getString("action", ""));
        Notification danger = waitFor("simple-channel-danger-alert", 1);

        SimpleChargeLogActivity log = Robolectric.buildActivity(SimpleChargeLogActivity.class).setup().get();
        // The charge-log screen counts the single caution row.
        assertEquals("1", ((TextView) log.findViewById(R.id.textView46)).getText().toString());

        // Tapping the danger notice opens the main screen, which forwards to
        // SimpleBatteryAlertActivity with the health code.
        Robolectric.buildActivity(SimpleMainActivity.class, opens(danger)).setup();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBatteryAlertActivity.class.getName(), cls(alert));
        assertEquals(BatteryManager.BATTERY_HEALTH_OVERHEAT, alert.getIntExtra("sHealth", 0));
    }

    @Test
    public void overVoltageAndColdRowsKeepTheirTypeLongAfterPlugIn() throws Exception {
        // Plug-in was 605 minutes ago, yet the health rows keep their OV and CO types rather than
        // becoming an overcharge row.
        prefs.edit().putString("logStartDt", DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() - 605 * 60000L)).commit();
        service();
        deliver(battery(40, DIS).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE));
        deliver(battery(40, DIS).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_COLD));
        assertEquals(List.of("OV " + app.getString(R.string.content_txt_65), "CO " + app.getString(R.string.content_txt_66)), rows());
        waitFor("simple-channel-danger-alert", 2);
        Set<String> texts = new HashSet<>();
        for (Notification n : posted("simple-channel-danger-alert")) texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        String head = app.getString(R.string.content_txt_67) + " | ";
        // Each danger notice shows the content_txt_67 head, a bar, then the condition text. A set
        // is used because the post order is not checked.
        assertEquals(Set.of(head + app.getString(R.string.content_txt_65), head + app.getString(R.string.content_txt_66)), texts);
    }

    @Test
    public void lowBatteryAt20NotifiesAndSpeaksOnce() {
        // With nTTSModeLowBattery on, reaching 20 while discharging posts the low notice and
        // speaks.
        prefs.edit().putBoolean("nTTSModeLowBattery", true).commit();
        service();
        deliver(battery(20, DIS));
        assertEquals(1, posted("channel-battery-low").size());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Completing the engine's init by hand makes it speak the text that was asked for before
        // it was ready.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(app.getString(R.string.content_txt_25), tts.getLastSpokenText());
        assertEquals("tts", prefs.getString("action", ""));
        assertEquals(20, prefs.getInt("ratio", 0));
        assertEquals("LOW", prefs.getString("sType", ""));
    }

    @Test
    public void lowBatteryStaysQuietUntilTheLevelRisesAgain() {
        prefs.edit().putBoolean("nTTSModeLowBattery", true).commit();
        service();
        deliver(battery(20, DIS));
        // A second 20 creates no new engine and posts no second notice.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        deliver(battery(20, DIS));
        assertSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(1, posted("channel-battery-low").size());

        // Rising to 25 resets nTtsModeInt4 to 0, which rearms the warning for the next 20.
        deliver(battery(25, DIS));
        assertEquals(0, prefs.getInt("nTtsModeInt4", -1));
        deliver(battery(20, DIS));
        assertNotSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(2, posted("channel-battery-low").size());

        // At 15 while charging nothing is posted, and with the option off discharging stays quiet
        // too.
        deliver(battery(15, CHG));
        assertEquals(2, posted("channel-battery-low").size());
        prefs.edit().putBoolean("nTTSModeLowBattery", false).commit();
        deliver(battery(15, DIS));
        assertEquals(2, posted("channel-battery-low").size());
    }

    @Test
    public void headsetPlugSetsTheFlag() {
        service();
        // state 1 means a headset was plugged in and 0 that it was removed.
        deliver(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(prefs.getBoolean("nHeadSetPlug", false));
        deliver(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(prefs.getBoolean("nHeadSetPlug", true));
    }

    @Test
    public void bootStartsTheServiceAndTheWatchdogWhichStartsItAgain() throws Exception {
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SimpleBatteryManageService.class.getName(), cls(shadowOf(app).getNextStartedService()));
        // Boot schedules the watchdog as a broadcast to SimpleAlarmReceiver under request code
        // 2018.
        PendingIntent watchdog = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        assertEquals(2018, shadowOf(watchdog).getRequestCode());
        assertTrue(shadowOf(watchdog).isBroadcastIntent());
        assertEquals(SimpleAlarmReceiver.class.getName(), cls(shadowOf(watchdog).getSavedIntent()));

        // Sending the watchdog and draining the looper runs the receiver, which starts the service
        // again.
        watchdog.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SimpleBatteryManageService.class.getName(), cls(shadowOf(app).getNextStartedService()));

        // Removing the task posts a notice on channel-noti that opens the main screen.
        service().onTaskRemoved(null);
        assertEquals(SimpleMainActivity.class.getName(), cls(opens(posted("channel-noti").get(0))));
    }
}
