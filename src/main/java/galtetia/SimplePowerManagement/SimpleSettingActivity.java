/*
 * Runs the battery-alert settings screen. It reads each control's state from the "PM_PREF_SIMPLE"
 * preferences and writes each change back, so those preferences are what this screen shares with
 * SimpleBatteryManageService. onCreate binds views, records the music stream volume, sets up the
 * volume bar, then calls loadSettings before attaching the checkbox and radio listeners, so
 * restoring those states writes nothing back. Touching the volume bar previews a chosen or bundled
 * sound; leaving the screen releases the player and restores the recorded volume. Screens opened
 * for a result reload only their own section in onActivityResult, and the banner ad is initialised
 * off the main thread and loaded after layout.
 */
package galtetia.SimplePowerManagement;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

import app.util.PrefsActivity;
import app.util.StorageUtil;
import app.util.StoreIntentHelper;
import util.StringUtil;
import util.VersionUtil;

public class SimpleSettingActivity extends PrefsActivity {
    /**
     * Request code used by onSongClicked above API 28, where one permission is asked for; on API
     * 28 and below the two storage permissions go under 1012 instead.
     */
    private static final int REQ_MUSIC_PERMISSION = 1048;

    SharedPreferences prefs;
    CheckBox notiCheckBox;
    RadioGroup statusGroup;
    RadioGroup alertModeGroup;
    CheckBox lowBatteryCheckBox, veryLowBatteryCheckBox, veryVeryLowBatteryCheckBox;
    TextView lowBatteryText, veryLowBatteryText, veryVeryLowBatteryText;
    TextView startTimeText, endTimeText;
    TextView startLabelText, endLabelText;
    TextView alertModeText, infoText;
    TextView sleepInfoText;
    TextView batteryGuideText;
    CheckBox silentModeCheckBox, notificationModeCheckBox, cableOffCheckBox, cableOnCheckBox;
    Button startButton, endButton;
    CheckBox batteryOptiCheckBox;
    ScrollView contentScroll;
    ImageView motionImage;
    AnimationDrawable motionAnimation;
    TextView songText;
    SeekBar volumeSeekBar;

    /**
     * Holds the preview player while sound is playing and is null otherwise; startMusicPlayback
     * only creates one when this is null, and stopMusic releases it and sets it back to null.
     */
    protected MediaPlayer player = null;
    AudioManager audioManager = null;
    private AdView bannerAdView;
    private FrameLayout adContainer;
    /**
     * Music stream volume read in onCreate before the volume bar can change it; restoreVolume
     * writes it back when the screen is left or destroyed.
     */
    int savedVolume = 0;

    // Prefs 로드
    private void loadBatteryStatusSettings() {
        // sBatteryStatus is the child index that saveBatteryStatus stored, so it selects the same
        // radio button as long as the group's children keep their order.
        boolean enableNoti = prefs.getBoolean("enableNoti", false);
        int savedRadioIndex = prefs.getInt("sBatteryStatus", 0);
        RadioButton savedCheckedRadioButton = (RadioButton) statusGroup.getChildAt(savedRadioIndex);
        savedCheckedRadioButton.setChecked(true);
        notiCheckBox.setChecked(enableNoti);
    }

    private void loadAlertModeText() {
        // Only modes 0, 1 and 2 have a text; any other stored value leaves the label as it already
        // was.
        int alertMode = prefs.getInt("nAlertMode", 0);
        if (alertMode == 0) {
            alertModeText.setText(getResources().getString(R.string.content_txt_58));
        } else if (alertMode == 1) {
            alertModeText.setText(getResources().getString(R.string.content_txt_59));
        } else if (alertMode == 2) {
            alertModeText.setText(getResources().getString(R.string.cont_1));
        }
    }

    private void loadTtsModeSettings() {
        boolean lowTts = prefs.getBoolean("nTTSModeLowBattery", false);
        boolean veryLowTts = prefs.getBoolean("nTTSModeVeryLowBattery", false);
        boolean veryVeryLowTts = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);

        lowBatteryCheckBox.setChecked(lowTts);
        veryLowBatteryCheckBox.setChecked(veryLowTts);
        veryVeryLowBatteryCheckBox.setChecked(veryVeryLowTts);

        // With all three spoken alerts off, the six nTtsModeInt values are zeroed in a single
        // apply.
        if (!lowTts && !veryLowTts && !veryVeryLowTts) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("nTtsModeInt6", 0);
            editor.putInt("nTtsModeInt5", 0);
            editor.putInt("nTtsModeInt4", 0);
            editor.putInt("nTtsModeInt3", 0);
            editor.putInt("nTtsModeInt2", 0);
            editor.putInt("nTtsModeInt1", 0);
            editor.apply();
        }
    }

    // 광고 초기화
    private void initMobileAds() {
        // Runs on the background thread that initAdsAsync starts; AdInitListener receives the
        // completion callback.
        MobileAds.initialize(this, new AdInitListener(this));
    }

    private void loadBannerAd() {
        // Runs from adContainer.post, so the container has been laid out and getAdSize can read
        // its real width. Removing old views first keeps a single banner in the container.
        bannerAdView = new AdView(getApplicationContext());
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);

        AdSize adSize = getAdSize(adContainer);
        bannerAdView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    // 음악 재생/중지/애니메이션
    private void startMusicPlayback() {
        try {
            // The stored "asp" path is appended to the media content prefix to build the Uri; when
            // StorageUtil.hasRows rejects it, the bundled raw sound plays instead.
            SharedPreferences pref = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
            String uriString = pref.getString("asp", "");
            Uri audioLocSrc = Uri.parse("content://media" + uriString);

            if (StorageUtil.hasRows(getApplicationContext(), audioLocSrc)) {
                // The null check means repeated touches on the bar while a sound plays neither
                // restart it nor stack a second player.
                if (player == null) {
                    player = new MediaPlayer();
                    player.setDataSource(this, audioLocSrc);
                    // prepare is synchronous, so a bad source throws here and goes to the catch
                    // before start is reached.
                    player.prepare();
                    player.start();
                }
            } else {
                if (player == null) {
                    player = MediaPlayer.create(this, R.raw.frog_hongnanpa);
                    player.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unprepared player is released so the next touch tries again; nothing is shown.
            stopMusic();
            return;
        }

        // Reached only when no exception occurred, so the animation and toast appear only when a
        // player was created or was already playing.
        motionImage.setVisibility(View.VISIBLE);
        motionImage.setBackgroundResource(R.drawable.music_motion_list);
        motionAnimation = (AnimationDrawable) motionImage.getBackground();
        motionAnimation.start();

        Toast.makeText(this, getResources().getString(R.string.content_txt_24), Toast.LENGTH_SHORT).show();

        if (player != null) {
            // On completion the player is released and the animation hidden, so the next touch on
            // the bar can create a new player.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mediaPlayer) {
                    stopMusic();
                    stopMotionAnimation();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning false from the error listener makes MediaPlayer call the
                    // completion listener, so an error also releases the player and stops the
                    // animation.
                    return false;
                }
            });
        }
    }

    private void restartBatteryService() {
        // Reads enableNoti again from preferences, so a value just stored by
        // setNotificationEnabled is seen. The service is stopped first. From API 26 it is then
        // started in the foreground whatever the flag says; below API 26 it is restarted only when
        // the flag is true.
        SharedPreferences prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        boolean enable = prefs.getBoolean("enableNoti", false);

        Intent intent = new Intent(this, SimpleBatteryManageService.class);
        stopService(intent);
        if (enable || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    private void restoreVolume() {
        if (audioManager != null) {
            // FLAG_PLAY_SOUND makes the system play its volume-change tone at the restored level.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    // Prefs 저장
    private void saveCableOn(boolean on) {
        // Uses apply, which writes in the background, while the other save helpers here use commit
        // and write before returning.
        SharedPreferences.Editor editor = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        editor.putBoolean("cableOn", on);
        editor.apply();
    }

    private void saveNotificationMode(boolean on) {
        SharedPreferences.Editor editor = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        editor.putBoolean("nNotificationMode", on);
        editor.commit();
    }

    /**
     * Stores whatever the two time views show, so they must already hold the "HH:MM" text. It also
     * forces nSilentMode to true, which is why it is only reached while silent mode is on.
     */
    private void saveSilentTimes() {
        SharedPreferences.Editor editor = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        editor.putBoolean("nSilentMode", true);
        editor.putString("nStartTime", startTimeText.getText().toString());
        editor.putString("nEndTime", endTimeText.getText().toString());
        editor.commit();
    }

    private void saveCableOff(boolean on) {
        SharedPreferences.Editor editor = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        editor.putBoolean("cableOff", on);
        editor.commit();
    }

    private void setNotificationEnabled(boolean isChecked) {
        putBoolean("enableNoti", isChecked);
        restartBatteryService();
    }

    // 조용한 시간 UI
    private void applySilentModeViews() {
        // A positive sTheme selects one colour set and 0 the other; in both cases the two time
        // buttons become visible so times can be picked.
        int theme = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).getInt("sTheme", 0);
        if (theme > 0) {
            startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_29));
            endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_29));
            startLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white_thema_2));
            endLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white_thema_2));
        } else {
            startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_40));
            endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_40));
            startLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_11));
            endLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_11));
        }
        startButton.setVisibility(View.VISIBLE);
        endButton.setVisibility(View.VISIBLE);
    }

    /**
     * Turning silent mode on stores the current times as well. Turning it off dims the texts,
     * hides the buttons and stores only the flag, so the saved times are kept for next time.
     */
    private void setSilentModeEnabled(boolean isChecked) {
        if (isChecked) {
            applySilentModeViews();
            saveSilentTimes();
        } else {
            SharedPreferences pref = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
            int theme = pref.getInt("sTheme", 0);
            if (theme > 0) {
                startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_24));
                endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_24));
                startLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_24));
                endLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_24));
            } else {
                startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_42));
                endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_42));
                startLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_42));
                endLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_42));
            }
            startButton.setVisibility(View.INVISIBLE);
            endButton.setVisibility(View.INVISIBLE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("nSilentMode", false);
            editor.commit();
        }
    }

    private void updateBatteryOptimizationState() {
        // The checkbox mirrors the system exemption. When called after the listener is attached,
        // setChecked fires that listener, which returns at once because the box then matches the
        // exemption.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    batteryOptiCheckBox.setChecked(true);
                    batteryGuideText.setText(getResources().getString(R.string.c_13));
                } else {
                    batteryOptiCheckBox.setChecked(false);
                    batteryGuideText.setText(getResources().getString(R.string.c_12));
                }
            }
        }
    }

    /**
     * Checking the box sets its label text; unchecking stores false and leaves the label as it
     * was.
     */
    private void saveLowBatteryTts(boolean isChecked) {
        if (isChecked) {
            lowBatteryText.setText(R.string.content_txt_30);
            putBoolean("nTTSModeLowBattery", true);
        } else {
            putBoolean("nTTSModeLowBattery", false);
        }
    }

    /**
     * Same pattern as saveLowBatteryTts, for the very-low level key and label.
     */
    private void saveVeryLowBatteryTts(boolean isChecked) {
        if (isChecked) {
            veryLowBatteryText.setText(R.string.content_txt_32);
            putBoolean("nTTSModeVeryLowBattery", true);
        } else {
            putBoolean("nTTSModeVeryLowBattery", false);
        }
    }

    /**
     * Same pattern again, for the third level key and label.
     */
    private void saveVeryVeryLowBatteryTts(boolean isChecked) {
        if (isChecked) {
            veryVeryLowBatteryText.setText(R.string.cont_txt_8);
            putBoolean("nTTSModeVeryVeryLowBattery", true);
        } else {
            putBoolean("nTTSModeVeryVeryLowBattery", false);
        }
    }

    /**
     * Pads each part to two digits: hour 7 and minute 5 give "07:05", while 23 and 30 give
     * "23:30". "S" updates the start view and any other value the end view, then both times are
     * saved.
     */
    private void applyPickedTime(int hour, int minute, String which) {
        String hourString = Integer.toString(hour);
        String minuteString = Integer.toString(minute);
        if (hour < 10) hourString = "0" + hourString;
        if (minute < 10) minuteString = "0" + minuteString;

        if (which.equals("S")) {
            startTimeText.setText(hourString + ":" + minuteString);
        } else {
            endTimeText.setText(hourString + ":" + minuteString);
        }
        saveSilentTimes();
    }

    // 음악 재생 중지
    private void stopMusic() {
        // Releasing and clearing the field lets startMusicPlayback build a fresh player; with no
        // player this does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void openMusicPicker() {
        // Stops the preview and restores the volume before leaving; the 999 result refreshes the
        // song text through updateSongText.
        stopMusic();
        restoreVolume();
        Intent i = new Intent(getApplicationContext(), SimpleMusicActivity.class);
        i.putExtra("parentview", "SETTING");
        startActivityForResult(i, 999);
    }

    /**
     * Asks for the music permission split by version as the main screen does; a granted result
     * opens the picker in onRequestPermissionsResult.
     */
    public void onSongClicked(View v) {
        // From API 33 only the audio media permission is requested; on API 29 to 32 read storage
        // alone; on API 28 and below both storage permissions under 1012, where both must be
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_AUDIO"}, REQ_MUSIC_PERMISSION);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, REQ_MUSIC_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 1012);
        }
    }

    private void closeSettings() {
        // Shared by the back key and the close button so the volume is restored before finish.
        stopMusic();
        restoreVolume();
        finish();
    }

    private void resetBatteryService() {
        // Stops the service only when isBatteryServiceRunning finds it, then starts it whatever
        // enableNoti says; any exception is printed and ignored.
        try {
            Intent intent = new Intent(this, SimpleBatteryManageService.class);
            if (isBatteryServiceRunning()) {
                stopService(intent);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickTime(String which) {
        // Does nothing while silent mode is off, matching the buttons hidden by
        // setSilentModeEnabled. The dialog opens at the current time in 24-hour form, and which is
        // captured by the listener for applyPickedTime.
        if (!silentModeCheckBox.isChecked()) return;

        Calendar mCurrentTime = Calendar.getInstance();
        int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mCurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                applyPickedTime(selectedHour, selectedMinute, which);
            }
        }, hour, minute, true);

        mTimePicker.show();
    }

    private void openPrivacyPolicy() {
        Intent webviewIntent = new Intent(this, SimpleWebviewActivity.class);
        webviewIntent.putExtra("ACTION", "PRIVACY");
        startActivity(webviewIntent);
    }

    /**
     * Converts the container's pixel width to dp for an adaptive banner. Before layout the width
     * is 0, so the screen width is used; for example 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize(FrameLayout adContainer) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void updateSongText() {
        songText.setText(buildSongInfoText());
    }

    private void refreshPlaceholder() {
    }

    private String buildSongInfoText() {
        // Defaults to the label plus a placeholder line. The name stored under "asn" replaces it
        // only when "asp" is non-empty and StorageUtil.hasRows accepts its Uri; any exception
        // keeps the default.
        String sRet = getResources().getString(R.string.content_txt_49) + "\n" + getResources().getString(R.string.content_txt_50);
        SharedPreferences prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        String asp = prefs.getString("asp", "");

        if (!StringUtil.isEmpty(asp)) {
            try {
                Uri audioLocSrc = Uri.parse("content://media" + asp);
                if (StorageUtil.hasRows(getApplicationContext(), audioLocSrc)) {
                    sRet = getResources().getString(R.string.content_txt_49) + "\n" + prefs.getString("asn", "");
                }
            } catch (Exception e) {}
        }
        return sRet;
    }

    public boolean isBatteryServiceRunning() {
        // Matches running services by fully qualified class name, so this string must follow the
        // service class if it is renamed or moved.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("galtetia.SimplePowerManagement.SimpleBatteryManageService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void loadSettings() {
        // Called from onCreate before the checkbox and radio listeners exist, so the setChecked
        // calls here only restore views and save nothing.
        SharedPreferences settings = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);

        // 배터리 최적화 안내
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.battery_opti_layout).setVisibility(View.VISIBLE);
            updateBatteryOptimizationState();
        } else {
            findViewById(R.id.battery_opti_layout).setVisibility(View.GONE);
        }

        // 배터리경고 알림
        int sCautionAlert = settings.getInt("nBatteryStatusCautionAlert", 0);
        // The stored value is the child index written by saveCautionAlert.
        RadioButton checkRadioButton = (RadioButton) alertModeGroup.getChildAt(sCautionAlert);
        checkRadioButton.setChecked(true);

        // 볼륨
        int nVolume = settings.getInt("nVolume", 5);

        volumeSeekBar.setProgress(nVolume);

        // 조용한 시간
        boolean bS_Silent = settings.getBoolean("nSilentMode", false);

        silentModeCheckBox.setChecked(bS_Silent);
        // Only the enabled look is applied here; the times are filled in right below, and their
        // defaults are "23:00" and "08:00".
        if (bS_Silent) {
            applySilentModeViews();
        }

        String sStartTime = settings.getString("nStartTime", "23:00");
        startTimeText.setText(sStartTime);

        String sEndTime = settings.getString("nEndTime", "08:00");
        endTimeText.setText(sEndTime);

        notificationModeCheckBox.setChecked(settings.getBoolean("nNotificationMode", false));

        // cableOff defaults to true and cableOn to false, which respects the rule the two
        // listeners keep that cableOn implies cableOff.
        cableOffCheckBox.setChecked(settings.getBoolean("cableOff", true));

        cableOnCheckBox.setChecked(settings.getBoolean("cableOn", false));

        // The same loaders are reused by onActivityResult to refresh single sections.
        loadBatteryStatusSettings();
        loadAlertModeText();
        refreshPlaceholder();
        loadTtsModeSettings();
    }

    public void saveVolume(int volume) {
        SharedPreferences.Editor editor = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        editor.putInt("nVolume", volume);
        // Called on every progress change of the volume bar, including the one loadSettings
        // causes.
        editor.commit();
    }

    public void saveCautionAlert(int cautionAlert) {
        SharedPreferences.Editor editor = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        editor.putInt("nBatteryStatusCautionAlert", cautionAlert);
        editor.commit();
    }

    public void saveBatteryStatus(int index) {
        SharedPreferences.Editor editor = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).edit();
        editor.putInt("sBatteryStatus", index);
        editor.commit();
        // Restarts the service after the commit so it starts with the newly stored status.
        restartBatteryService();
    }

    public void btnUpdateClicked(View v) {
        startActivity(StoreIntentHelper.createStoreIntent(getPackageName()));
    }

    public void stopMotionAnimation() {
        // Hides the image even when no animation was started, so it can be called after any touch.
        if (motionAnimation != null) {
            motionAnimation.stop();
        }
        motionImage.setVisibility(View.GONE);
    }

    public void callPrivacyPolicy(View v) {
        // From API 26 the policy opens in the in-app web view. Older versions try an external
        // browser and fall back to the web view when no app can handle the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openPrivacyPolicy();
        } else {
            try {
                Intent browser = new Intent("android.intent.action.VIEW", Uri.parse("https://blog.example/169"));
                startActivity(browser);
            } catch (ActivityNotFoundException e) {
                openPrivacyPolicy();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 555) {
            loadTtsModeSettings();
        } else if (requestCode == 444) {
            loadAlertModeText();
        } else if (requestCode == 333) {
            refreshPlaceholder();
        } else if (requestCode == 222) {
            loadBatteryStatusSettings();
        } else if (requestCode == 999) {
            updateSongText();
        } else if (requestCode == 119) {
            // 119 comes back from the battery optimization screens: the checkbox is re-synced to
            // the real exemption and the service is restarted.
            updateBatteryOptimizationState();
            resetBatteryService();
        } else if (requestCode == 1111) {
            try {
                // Below API 24 nothing happens for 1111; from API 24 the notification flag is
                // stored as on and the service is started, foreground from API 26, with any
                // exception ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    putBoolean("enableNoti", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, SimpleBatteryManageService.class));
                    } else {
                        startService(new Intent(this, SimpleBatteryManageService.class));
                    }
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void onBackPressed() {
        closeSettings();
    }

    public void onBtnClose(View view) {
        closeSettings();
    }

    public void onBtnNotificationSetClicked(View view) {
        // 444 brings the result back to loadAlertModeText, which refreshes the alert mode label.
        startActivityForResult(new Intent(getApplicationContext(), SimpleVibrateActivity.class), 444);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity_setting);

        prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);

        notiCheckBox = findViewById(R.id.checkBox7);
        statusGroup = findViewById(R.id.radioGroup);
        alertModeGroup = findViewById(R.id.radioGroupAlert);

        lowBatteryCheckBox = findViewById(R.id.checkBox3);
        veryLowBatteryCheckBox = findViewById(R.id.checkBox5);
        veryVeryLowBatteryCheckBox = findViewById(R.id.checkBox6);

        lowBatteryText = findViewById(R.id.textView15);
        veryLowBatteryText = findViewById(R.id.textView19);
        veryVeryLowBatteryText = findViewById(R.id.textView20);

        startTimeText = findViewById(R.id.textView8);
        endTimeText = findViewById(R.id.textView10);

        silentModeCheckBox = findViewById(R.id.checkBox);
        notificationModeCheckBox = findViewById(R.id.checkBox2);

        cableOffCheckBox = findViewById(R.id.ccCheckBox);
        cableOnCheckBox = findViewById(R.id.aeCheckBox);

        startButton = findViewById(R.id.button10);
        endButton = findViewById(R.id.button11);

        batteryOptiCheckBox = findViewById(R.id.checkBox_bo);
        batteryGuideText = findViewById(R.id.battery_guide_text);

        startLabelText = findViewById(R.id.textView7);
        endLabelText = findViewById(R.id.textView9);
        alertModeText = findViewById(R.id.textView30);
        contentScroll = findViewById(R.id.scrollView3);

        infoText = findViewById(R.id.textView5);
        songText = findViewById(R.id.textSong);

        volumeSeekBar = findViewById(R.id.seekBar2);

        // The volume is read before the seek bar exists or loadSettings runs, so savedVolume holds
        // the level from before this screen.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        sleepInfoText = findViewById(R.id.textView17);
        motionImage = findViewById(R.id.imgViewMotion);

        updateSongText();

        // The max must be set before loadSettings calls setProgress, or stored levels above the
        // default max would be clamped.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets the stream with no flags so dragging shows no system volume UI, then saves
                // the bar's progress.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                saveVolume(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting playback on touch lets the user hear the level while dragging; the
                // player is created only if none exists.
                startMusicPlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // From API 33 the two cable sections are hidden; their stored values and listeners stay as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            findViewById(R.id.cableConnectLayout).setVisibility(View.GONE);
            findViewById(R.id.autoExecLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cableConnectLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.autoExecLayout).setVisibility(View.VISIBLE);
        }

        // Must run before the listeners below are attached, so restoring checked states does not
        // write back or restart the service.
        loadSettings();

        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the child index rather than the view id, matching the getChildAt lookups
                // in the loaders.
                RadioButton checkRadioButton = group.findViewById(checkedId);
                int checkedIndex = group.indexOfChild(checkRadioButton);
                saveBatteryStatus(checkedIndex);
            }
        });

        notiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                // Stores the flag and restarts the service, which reads the flag again on start.
                setNotificationEnabled(isChecked);
            }
        });

        alertModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkRadioButton = group.findViewById(checkedId);
                int checkedIndex = group.indexOfChild(checkRadioButton);
                saveCautionAlert(checkedIndex);
            }
        });

        lowBatteryCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        saveLowBatteryTts(isChecked);
                    }
                });
        veryLowBatteryCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                        saveVeryLowBatteryTts(isChecked);
                    }
                });

        veryVeryLowBatteryCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        saveVeryVeryLowBatteryTts(isChecked);
                    }
                });

        // 배터리 최적화
        batteryOptiCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @SuppressLint("BatteryLife")
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent();
                                String packageName = getPackageName();
                                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                                // Once exempt, only the general settings list can be opened;
                                // otherwise the system request dialog for this package is shown.
                                // The box's toggled state is not stored, and result 119 resets it;
                                // a box that already matches the exemption state opens nothing.
                                boolean exempt = pm.isIgnoringBatteryOptimizations(packageName);
                                // Once the box matches the exemption, as after re-syncing from
                                // result 119, nothing is opened.
                                if (isChecked == exempt) return;
                                if (exempt) {
                                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                } else {
                                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    intent.setData(Uri.parse("package:" + packageName));
                                }
                                // Any failure, such as no screen for the action, lands in the
                                // catch and shows a long toast.
                                startActivityForResult(intent, 119);
                            }
                        } catch (Exception e) {
                            Toast.makeText(SimpleSettingActivity.this, getResources().getString(R.string.cont_24), Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // 조용한 시간
        silentModeCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setSilentModeEnabled(isChecked);
                    }
                });

        notificationModeCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        saveNotificationMode(isChecked);
                    }
                });

        cableOffCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking cableOff also clears cableOn in preferences and on screen;
                        // the programmatic uncheck fires cableOn's listener, which stores false
                        // again.
                        if (isChecked) {
                            saveCableOff(true);
                        } else {
                            saveCableOff(false);
                            saveCableOn(false);
                            cableOnCheckBox.setChecked(false);
                        }
                    }
                });

        cableOnCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                        // Checking cableOn also turns cableOff on, so cableOn is never stored as
                        // true while cableOff is false; for example checking it with cableOff off
                        // leaves both true.
                        if (isChecked) {
                            saveCableOn(true);
                            saveCableOff(true);
                            cableOffCheckBox.setChecked(true);
                        } else {
                            saveCableOn(false);
                        }
                    }
                });

        // 설정창 눌렀을 때 음악 중지.
        contentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Returning false leaves the event to the ScrollView, so scrolling still works
                // while any press or release stops the preview.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    stopMusic();
                    stopMotionAnimation();
                }
                return false;
            }
        });

        ((TextView) findViewById(R.id.versionTxt)).setText("Version " + VersionUtil.getVersionName(this));
        // Must come after setContentView, since it looks up the ad container and posts the banner
        // load to it.
        initAdsAsync();
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner, then releases the player and restores the volume, in case the
        // screen ends without going through closeSettings.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        stopMusic();
        restoreVolume();
        super.onDestroy();
    }

    public void onEndClicked(View v) {
        pickTime("E");
    }

    @Override
    public void onPause() {
        // Pauses the banner while the screen is hidden; onResume resumes it.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A request code of -1 is ignored.
            case -1:
                break;
            case REQ_MUSIC_PERMISSION: {
                // A single permission was requested here, so only the first result is checked
                // before the picker opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMusicPicker();
                } else {
                    Toast.makeText(this, R.string.info_auth_text, Toast.LENGTH_LONG).show();
                }
            }
            break;
            case 1012: {
                // Both storage permissions were requested together under 1012, and both must be
                // granted to open the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openMusicPicker();
                } else {
                    Toast.makeText(this, R.string.info_auth_text, Toast.LENGTH_LONG).show();
                }
            }
            break;

            default: {
                // Any other request code is passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    public void onStartClicked(View v) {
        pickTime("S");
    }

    public void initAdsAsync() {
        // Initialisation runs on its own thread, while the banner load is posted to the container
        // so it runs on the main thread after layout; adContainer is assigned before the post
        // because loadBannerAd reads the field.
        new Thread(() -> initMobileAds()).start();
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }
}
