/*
 * Robolectric tests for the settings screen and the screens it opens. Each test opens
 * SimpleSettingActivity, clicks its boxes and radio buttons or calls its click handlers, then
 * checks stored preference values, started services and activities, dialogs and toasts. A newly
 * opened settings screen must show what was stored. Results of launched screens are handed back
 * with the shadow's receiveResult, and permission prompts are answered through
 * onRequestPermissionsResult with what checkSelfPermission currently reports.
 */
package galtetia.SimplePowerManagement;

import static galtetia.SimplePowerManagement.MainActivityTest.app;
import static galtetia.SimplePowerManagement.MainActivityTest.componentOf;
import static galtetia.SimplePowerManagement.MainActivityTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds a new instance each call; tests reopen the screen this way to prove a value was
     * stored, not just kept in the old views.
     */
    static SimpleSettingActivity openSettings() {
        return Robolectric.buildActivity(SimpleSettingActivity.class, new Intent(app(), SimpleSettingActivity.class)).setup().get();
    }

    static CheckBox box(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Takes the index-th child of the group, so indexes follow layout order and a child that is
     * not a RadioButton fails with ClassCastException.
     */
    static RadioButton choice(Activity a, int groupId, int index) {
        return (RadioButton) ((RadioGroup) a.findViewById(groupId)).getChildAt(index);
    }

    @Test
    public void statusIconStyleIsStoredRestartsServiceAndIsRestored() {
        SimpleSettingActivity settings = openSettings();
        // Opening the screen alone starts no service; only a change does.
        assertNull(shadowOf(app()).getNextStartedService());
        choice(settings, R.id.radioGroup, 1).performClick();
        assertEquals(1, prefs().getInt("sBatteryStatus", 0));
        assertEquals(SimpleBatteryManageService.class.getName(), componentOf(shadowOf(app()).getNextStartedService()));
        // A freshly opened screen must show option 1 as chosen, read back from sBatteryStatus.
        assertTrue(choice(openSettings(), R.id.radioGroup, 1).isChecked());
    }

    @Test
    public void togglesAndVolumeAreStoredAndRestoredOnReopen() {
        SimpleSettingActivity settings = openSettings();
        // Every box starts unchecked, so one click each turns on the boolean keys checked below.
        int[] boxes = {R.id.checkBox7, R.id.checkBox3, R.id.checkBox5, R.id.checkBox6, R.id.checkBox, R.id.checkBox2};
        for (int id : boxes) box(settings, id).performClick();
        choice(settings, R.id.radioGroupAlert, 1).performClick();
        ((SeekBar) settings.findViewById(R.id.seekBar2)).setProgress(3);

        // The default false in each read means a pass needs a stored true, not just a missing key.
        String[] keys = {"enableNoti", "nTTSModeLowBattery", "nTTSModeVeryLowBattery", "nTTSModeVeryVeryLowBattery", "nSilentMode", "nNotificationMode"};
        for (String key : keys) assertTrue(key, prefs().getBoolean(key, false));
        assertEquals(1, prefs().getInt("nBatteryStatusCautionAlert", 0));
        // seekBar2's progress is stored as is, 3 giving nVolume 3.
        assertEquals(3, prefs().getInt("nVolume", 0));
        assertEquals(SimpleBatteryManageService.class.getName(), componentOf(shadowOf(app()).getNextStartedService()));

        SimpleSettingActivity reopened = openSettings();
        for (int id : boxes) assertTrue(box(reopened, id).isChecked());
        assertTrue(choice(reopened, R.id.radioGroupAlert, 1).isChecked());
        assertEquals(3, ((SeekBar) reopened.findViewById(R.id.seekBar2)).getProgress());
        // button10 must be visible once these settings are on.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.button10).getVisibility());

        // A second click on checkBox turns nSilentMode off; the default true in the read lets only
        // a stored false pass.
        box(reopened, R.id.checkBox).performClick();
        assertFalse(prefs().getBoolean("nSilentMode", true));
    }

    @Test
    public void quietHoursStartTimeIsPickedOnlyWhileQuietHoursAreOn() {
        SimpleSettingActivity settings = openSettings();
        // With checkBox off the start-time handler opens no dialog.
        settings.onStartClicked(null);
        assertNull(ShadowDialog.getLatestDialog());

        // Turning checkBox on stores a 23:00 start time at once, before any time is picked.
        box(settings, R.id.checkBox).performClick();
        assertEquals("23:00", prefs().getString("nStartTime", null));
        settings.onStartClicked(null);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 7 and minute 5 are stored zero-padded as "07:05", and a reopened screen shows the
        // same in textView8.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", prefs().getString("nStartTime", null));
        assertEquals("07:05", ((TextView) openSettings().findViewById(R.id.textView8)).getText().toString());
    }

    @Test
    public void batteryOptimisationBoxAsksOnceAndFollowsADecline() {
        SimpleSettingActivity settings = openSettings();
        CheckBox box = box(settings, R.id.checkBox_bo);
        // The first click asks the system to exempt the app from battery optimisation, with
        // request code 119.
        box.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(119, ask.requestCode);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.intent.getAction());

        // A declined answer leaves the box unchecked, shows the c_12 guide text and starts no
        // second request.
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());
        assertEquals(app().getString(R.string.c_12), ((TextView) settings.findViewById(R.id.battery_guide_text)).getText().toString());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    @Test
    public void cableOnImpliesCableOff() {
        SimpleSettingActivity settings = openSettings();
        // The cable layout is hidden, but performClick still runs the listener of a hidden view,
        // so these boxes can be toggled here.
        assertEquals(View.GONE, settings.findViewById(R.id.cableConnectLayout).getVisibility());
        CheckBox cableOff = box(settings, R.id.ccCheckBox), cableOn = box(settings, R.id.aeCheckBox);
        // cableOff reads false after one click, so it starts checked and the click turned it off.
        cableOff.performClick();
        assertFalse(prefs().getBoolean("cableOff", true));

        // Turning cableOn on also forces cableOff on, both stored and checked.
        cableOn.performClick();
        assertTrue(prefs().getBoolean("cableOn", false));
        assertTrue(prefs().getBoolean("cableOff", false));
        assertTrue(cableOff.isChecked());

        // Turning cableOff off also clears cableOn, keeping the rule that cableOn implies cableOff
        // from either side of the change.
        cableOff.performClick();
        assertFalse(prefs().getBoolean("cableOff", true));
        assertFalse(prefs().getBoolean("cableOn", true));
        assertFalse(cableOn.isChecked());
    }

    @Test
    public void alertModeScreenStoresChoicesAndUpdatesSettingsText() {
        SimpleSettingActivity settings = openSettings();
        TextView alertText = settings.findViewById(R.id.textView30);
        assertEquals(app().getString(R.string.content_txt_58), alertText.getText().toString());

        // Opens SimpleVibrateActivity for a result with request code 444; the test builds that
        // screen from the same intent instead of letting it launch.
        settings.onBtnNotificationSetClicked(null);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(444, request.requestCode);
        assertEquals(SimpleVibrateActivity.class.getName(), componentOf(request.intent));

        SimpleVibrateActivity vibrate = Robolectric.buildActivity(SimpleVibrateActivity.class, request.intent).setup().get();
        // Choices are stored on click, before the screen closes: index 1 of the mode group gives
        // nAlertMode 1 and index 2 of the vibrate group gives nVibrateVal 2.
        choice(vibrate, R.id.radioGroupMode, 1).performClick();
        choice(vibrate, R.id.radioGroupVibrate, 2).performClick();
        assertEquals(1, prefs().getInt("nAlertMode", 0));
        assertEquals(2, prefs().getInt("nVibrateVal", 0));
        // Closing sets RESULT_OK and finishes the screen.
        vibrate.onCloseClicked(null);
        assertTrue(vibrate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vibrate).getResultCode());

        // Handing the OK result back changes the settings text from content_txt_58 to
        // content_txt_59.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(app().getString(R.string.content_txt_59), alertText.getText().toString());
        // A new vibrate screen reads nVibrateVal back and checks option 2.
        SimpleVibrateActivity reopened = Robolectric.buildActivity(SimpleVibrateActivity.class, request.intent).setup().get();
        assertTrue(choice(reopened, R.id.radioGroupVibrate, 2).isChecked());
    }

    @Test
    public void privacyLinkOpensPolicyPageAndVersionIsShown() {
        SimpleSettingActivity settings = openSettings();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.versionTxt)).getText().toString());

        // The page is chosen by the ACTION extra "PRIVACY"; the web screen is then built from that
        // same intent.
        settings.callPrivacyPolicy(null);
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals("PRIVACY", page.getStringExtra("ACTION"));
        SimpleWebviewActivity web = Robolectric.buildActivity(SimpleWebviewActivity.class, page).setup().get();
        // The WebView is expected as the first child of the content root, so the screen sets it
        // directly as its content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://blog.example/169", shadowOf(view).getLastLoadedUrl());

        // The update handler opens the store page for the app's package id through a market: URI.
        settings.btnUpdateClicked(null);
        assertEquals("market://details?id=galtetia.SimplePowerManagement",
                shadowOf(app()).getNextStartedActivity().getDataString());
    }

    /** Taps the song row and answers the permission request as the system would. */
    static ShadowActivity.IntentForResult tapSongRow(SimpleSettingActivity settings) {
        settings.findViewById(R.id.textSong).performClick();
        shadowOf(settings).getNextStartedActivityForResult(); // the system prompt
        // The prompt activity was taken off the queue first, so the call at the end of this helper
        // sees only an activity started after the answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(1048, asked.requestCode);
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_AUDIO"}, asked.requestedPermissions);
        // The answer is whatever the app currently holds, so the same helper yields a denial or a
        // grant depending on whether the test granted READ_MEDIA_AUDIO beforehand.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{settings.checkSelfPermission(asked.requestedPermissions[0])});
        // Null when nothing was started after the answer, as after a denial.
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    @Test
    public void songRowOpensPickerOnlyWhenMusicPermissionIsGranted() {
        SimpleSettingActivity settings = openSettings();
        // Denied: no picker opens and a toast with info_auth_text is shown.
        assertNull(tapSongRow(settings));
        assertEquals(app().getString(R.string.info_auth_text), ShadowToast.getTextOfLatestToast());

        // After the grant the same tap opens SimpleMusicActivity for result 999, with parentview
        // SETTING.
        shadowOf(app()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        ShadowActivity.IntentForResult picker = tapSongRow(settings);
        assertEquals(SimpleMusicActivity.class.getName(), componentOf(picker.intent));
        assertEquals("SETTING", picker.intent.getStringExtra("parentview"));
        assertEquals(999, picker.requestCode);
    }
}
