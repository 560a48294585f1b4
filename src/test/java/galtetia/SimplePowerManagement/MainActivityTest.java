/*
 * Exercises SimpleMainActivity under Robolectric: battery broadcasts check the gauge, and a saved
 * "action" preference plus intent extras check routing to the status and alert screens or to
 * notifications. Other tests cover startup side effects, the buttons and the exit dialog. Each
 * test builds the activity through startMain, which first commits the preference so the value is
 * in place when the activity is set up. The tests share the application, the "PM_PREF_SIMPLE"
 * preference file and the batteryChargeLog.db file in the app's files directory. Each check reads
 * the shadow queues of started activities, services, alarms and dialogs.
 */
package galtetia.SimplePowerManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.util.ChargeHistoryDao;
import galtetia.SimplePowerManagement.common.SimpleAlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds a battery-changed intent with scale 100, so the level is also the percent shown.
     * Plugged is AC only for the charging status and 0 otherwise; for example battery(57,
     * CHARGING) yields level 57 of 100 with AC plugged.
     */
    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryManager.BATTERY_PLUGGED_AC : 0);
    }

    /**
     * Receivers are dispatched on the main looper, so idling it runs them before the caller
     * asserts on the views; without the idle the broadcast would still be queued.
     */
    static void deliver(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gaugeShowsPercentAndFillsBarsForTheLevel() {
        SimpleMainActivity main = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        int[] bars = {R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5};

        // 57% while charging falls in the 40-59 band.
        deliver(battery(57, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("57%", ((TextView) main.findViewById(R.id.ratioTxt)).getText().toString());
        for (int i = 0; i < 5; i++) {
            // 40-59 fills bars 1 to 3; charging keeps bar 3 filled and makes it blink.
            if (i < 3) assertNotNull(main.findViewById(bars[i]).getBackground());
            else assertNull(main.findViewById(bars[i]).getBackground());
        }
        // The blink is checked only as an animation attached to bar 3.
        assertNotNull(main.findViewById(R.id.bar3).getAnimation());

        deliver(battery(85, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("85%", ((TextView) main.findViewById(R.id.ratioTxt)).getText().toString());
        for (int i = 0; i < 5; i++) {
            // 80-94 while not charging: the current bar (5) shows empty, 1 to 4 stay filled.
            if (i < 4) assertNotNull(main.findViewById(bars[i]).getBackground());
            else assertNull(main.findViewById(bars[i]).getBackground());
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("PM_PREF_SIMPLE", 0);
    }

    /**
     * Opens or creates the charge log file and ensures its table exists through ChargeHistoryDao;
     * the caller must close the returned database.
     */
    static SQLiteDatabase log() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getFilesDir().getPath() + "/batteryChargeLog.db", null);
        ChargeHistoryDao.createChargeTable(db);
        return db;
    }

    /**
     * Subtracts whole days of 86400000 ms from now and formats the date in the default time zone.
     * For example, daysAgo(3, "10:00:00") gives the date three days back followed by " 10:00:00".
     */
    static String daysAgo(int days, String time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L)) + " " + time;
    }

    /**
     * Start and end dates are the same, charge time is fixed at 30 and _etc is '80%'; only the
     * start and the type vary per row.
     */
    static void addRow(SQLiteDatabase db, String start, String type) {
        db.execSQL("INSERT INTO TB_CHARGE_HISTORY(_start_date, _end_date, _charge_time, _type, _etc) VALUES(?, ?, 30, ?, '80%')", new Object[]{start, start, type});
    }

    /**
     * The try-with-resources closes the cursor even if the read fails.
     */
    static int count(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM TB_CHARGE_HISTORY", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * commit() writes synchronously, so the activity built on the next line already sees the
     * action. setup() drives the activity through create, start and resume.
     */
    static SimpleMainActivity startMain(String savedAction, Intent intent) {
        prefs().edit().putString("action", savedAction).commit();
        return Robolectric.buildActivity(SimpleMainActivity.class, intent).setup().get();
    }

    static Intent mainIntent() {
        return new Intent(app(), SimpleMainActivity.class);
    }

    static String componentOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void startUpStartsServiceSchedulesWatchdogAndPrunesTheLog() {
        SimpleMainActivity main = startMain("", mainIntent());
        assertEquals(SimpleBatteryManageService.class.getName(), componentOf(shadowOf(app()).getNextStartedService()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // No alarm exists straight after setup; the watchdog appears only once the main looper has
        // advanced one second.
        assertNull(alarms.getNextScheduledAlarm());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowPendingIntent watchdog = shadowOf(alarms.getNextScheduledAlarm().operation);
        assertTrue(watchdog.isBroadcastIntent());
        assertEquals(2018, watchdog.getRequestCode());
        assertEquals(SimpleAlarmReceiver.class.getName(), componentOf(watchdog.getSavedIntent()));

        // Opened without the create flag, so this succeeds only if startup already created the log
        // file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getFilesDir().getPath() + "/batteryChargeLog.db", null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(0, count(db));
        // One row three days old and one a day old; after initChargeLogDb exactly one is left.
        // Only the count is checked, not which row survived.
        addRow(db, daysAgo(3, "10:00:00"), "FU");
        addRow(db, daysAgo(1, "10:00:00"), "NO");
        db.close();
        main.initChargeLogDb();
        // Reopened through log(), which re-creates the table if it is missing.
        db = log();
        assertEquals(1, count(db));
        db.close();
    }

    @Test
    public void withNotificationsOffStartUpExplainsAndStartsTheServiceOnlyBelow13() {
        // With notifications disabled, startup shows an explanatory dialog and starts no service.
        // Two seconds of looper time still schedule no alarm.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        startMain("", mainIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.c_14), ((TextView) dialog.findViewById(R.id.contentTextView2)).getText().toString());
        assertNull(shadowOf(app()).getNextStartedService());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // 28 to 32 need no grant: the dialog points to the notification settings, the service starts.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field; ReflectionHelpers overwrites it for this one startup.
        // The finally block restores it so later tests run at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            startMain("", mainIntent());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // This dialog uses a different layout, read through txtContent rather than
        // contentTextView2.
        assertEquals(app().getString(R.string.cont_45), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString());
        assertEquals(SimpleBatteryManageService.class.getName(), componentOf(shadowOf(app()).getNextStartedService()));
    }

    @Test
    public void savedActionRoutesToStatusAlertOrNotice() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A saved "fulled" action opens the status screen with the ratio forwarded and starts no
        // service.
        startMain("fulled", mainIntent().putExtra("ratio", 100).putExtra("action", "fulled"));
        Intent status = shadowOf(app()).getNextStartedActivity();
        assertEquals(SimpleBatteryStatusActivity.class.getName(), componentOf(status));
        assertEquals(100, status.getIntExtra("ratio", -1));
        assertNull(shadowOf(app()).getNextStartedService());

        prefs().edit().putBoolean("nHeadSetPlug", true).commit();
        // This intent carries no action extra, so the saved preference alone selects the fulled
        // path. With nHeadSetPlug set, a notification replaces the status screen.
        startMain("fulled", mainIntent().putExtra("ratio", 100));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(app().getString(R.string.info_contents_txt_5), shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());

        prefs().edit().putInt("nBatteryStatusCautionAlert", 1).commit();
        // With the caution alert set to 1, the alert screen opens and the "batteryhs" extra is
        // forwarded under the key "sHealth".
        startMain("dangerAlert", mainIntent().putExtra("action", "dangerAlert").putExtra("batteryhs", 5));
        Intent alert = shadowOf(app()).getNextStartedActivity();
        assertEquals(SimpleBatteryAlertActivity.class.getName(), componentOf(alert));
        assertEquals(5, alert.getIntExtra("sHealth", 0));

        prefs().edit().putInt("nBatteryStatusCautionAlert", 0).commit();
        // cancelAll() empties the list, so get(0) below is the notification from this startup.
        // With the alert set to 0, its text is two strings joined by a newline.
        nm.cancelAll();
        startMain("dangerAlert", mainIntent().putExtra("action", "dangerAlert").putExtra("batteryhs", 3));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(app().getString(R.string.content_txt_67) + "\n" + app().getString(R.string.content_txt_64),
                shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());

        // The "tts" action reuses the status screen and forwards sType unchanged.
        startMain("tts", mainIntent().putExtra("ratio", 20).putExtra("action", "tts").putExtra("sType", "LOW"));
        Intent tts = shadowOf(app()).getNextStartedActivity();
        assertEquals(SimpleBatteryStatusActivity.class.getName(), componentOf(tts));
        assertEquals("LOW", tts.getStringExtra("sType"));
    }

    @Test
    public void fcmExtrasOpenStorePageOrLink() {
        // Both update actions open the same store page through ACTION_VIEW.
        for (String action : new String[]{"FCM_UPDATE", "FCM_NOT_UPDATE"}) {
            startMain("", mainIntent().putExtra("action", action));
            Intent store = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=galtetia.SimplePowerManagement", store.getDataString());
        }
        startMain("", mainIntent().putExtra("action", "FCM_CUSTOM_LINK_AD").putExtra("title", "t").putExtra("link", "https://ad.example/x"));
        Intent link = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://ad.example/x", link.getDataString());

        // Without a link extra, the custom-link action starts SimpleMainActivity instead of a
        // viewer.
        startMain("", mainIntent().putExtra("action", "FCM_CUSTOM_LINK_AD").putExtra("title", "t"));
        assertEquals(SimpleMainActivity.class.getName(), componentOf(shadowOf(app()).getNextStartedActivity()));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        SimpleMainActivity main = startMain("", mainIntent());
        ViewGroup buttons = main.findViewById(R.id.btnLayout);

        // Buttons are addressed by child index inside btnLayout, so reordering the layout changes
        // which screen each index opens.
        buttons.getChildAt(0).performClick();
        assertEquals(SimpleChargeLogActivity.class.getName(), componentOf(shadowOf(app()).getNextStartedActivity()));
        buttons.getChildAt(2).performClick();
        assertEquals(SimpleSettingActivity.class.getName(), componentOf(shadowOf(app()).getNextStartedActivity()));
        buttons.getChildAt(4).performClick();
        assertEquals("market://details?id=galtetia.SimplePowerManagement", shadowOf(app()).getNextStartedActivity().getDataString());
        buttons.getChildAt(5).performClick();
        // Child 5 wraps an email-type ACTION_SEND in a chooser; the inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());

        // Child 3 starts nothing until the package manager has an activity that resolves
        // POWER_USAGE_SUMMARY with the default category. This shows the click checks that the
        // intent can resolve before launching it.
        buttons.getChildAt(3).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        IntentFilter usage = new IntentFilter(Intent.ACTION_POWER_USAGE_SUMMARY);
        usage.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.PowerUsage");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(settings, usage);
        buttons.getChildAt(3).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void musicButtonChecksPermissionThenOpensMusicScreen() {
        SimpleMainActivity main = startMain("", mainIntent());
        ViewGroup buttons = main.findViewById(R.id.btnLayout);
        // Without READ_MEDIA_AUDIO, the click shows the c_16 dialog and starts nothing.
        buttons.getChildAt(1).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(app().getString(R.string.c_16), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentTextView2)).getText().toString());

        shadowOf(app()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        // Once the permission is granted, the same click opens the music screen tagged with parent
        // "MAIN", and the loading dialog is already hidden.
        buttons.getChildAt(1).performClick();
        Intent music = shadowOf(app()).getNextStartedActivity();
        assertEquals(SimpleMusicActivity.class.getName(), componentOf(music));
        assertEquals("MAIN", music.getStringExtra("parentview"));
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void backShowsExitDialogWhoseExitRowFinishes() {
        SimpleMainActivity main = startMain("", mainIntent());
        main.onBackPressed();
        assertTrue(main.exitDialog.isShowing());
        // The review row opens the store page.
        main.exitDialog.findViewById(R.id.review_text).performClick();
        assertEquals("market://details?id=galtetia.SimplePowerManagement", shadowOf(app()).getNextStartedActivity().getDataString());
        // linearLayout3 only dismisses the dialog.
        main.exitDialog.findViewById(R.id.linearLayout3).performClick();
        assertFalse(main.exitDialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // linearLayout4 dismisses the dialog and finishes the activity.
        main.exitDialog.findViewById(R.id.linearLayout4).performClick();
        assertFalse(main.exitDialog.isShowing());
        assertTrue(main.isFinishing());
    }
}
