/*
 * Full-screen battery alert that can appear over the lock screen and turns the screen on. It reads
 * the "action" and "ratio" extras and always shows the ratio as a percentage. When the action is
 * "start", it animates the bar for that level, vibrates, plays the notification sound 500 ms
 * later, and then closes itself 2 s after that through a Timer. onDestroy cancels vibration and
 * puts the music volume back when one was saved.
 */
package galtetia.SimplePowerManagement;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.util.PrefsActivity;

public class  SimplePluginActivity extends PrefsActivity {

    RelativeLayout mainLayout;
    RelativeLayout batteryLayout;
    Button firstBar, secondBar, thirdBar, fourthBar, fifthBar;
    ImageView batteryImage;
    ImageView statusImage;
    TextView ratioText;
    SharedPreferences prefs;
    Vibrator vibrator;

    private AudioManager audioManager = null;
    /**
     * restoreVolume writes this back to the music stream, but only when audioManager is non-null.
     */
    private int originalVolume = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity_plugin);

        // Passing the same bits as value and mask turns on showing over the lock screen,
        // dismissing the keyguard and waking the screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                , WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        mainLayout = findViewById(R.id.relLayout1);
        batteryLayout = findViewById(R.id.batteryRelayout);
        batteryImage = findViewById(R.id.imageView2);
        statusImage = findViewById(R.id.imageView9);
        firstBar = findViewById(R.id.bar1);
        secondBar = findViewById(R.id.bar2);
        thirdBar = findViewById(R.id.bar3);
        fourthBar = findViewById(R.id.bar4);
        fifthBar = findViewById(R.id.bar5);
        ratioText = findViewById(R.id.ratioTxt);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // Only above Android P does this clear the app's posted notifications, so the one
                // that opened this screen goes away.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                }
                String action = intent.getStringExtra("action");
                // A missing ratio reads as 0, which shows "0%" and the lowest bar.
                int ratio = intent.getIntExtra("ratio", 0);

                ratioText.setText(String.valueOf(ratio) + "%");
                // Any action other than "start" shows only the percentage, with no sound,
                // vibration or auto-close.
                if (action != null && action.equals("start")) {
                    showBars(ratio);

                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100L);
                    }
                    // The sound waits 500 ms after the 100 ms vibration so the two do not overlap.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            playAlert();
                        }
                    }, 500);
                }
            } else {
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the field vibrator set in onCreate, and any exception is ignored so onDestroy can go
     * on.
     */
    public void stopVibration() {
        try {
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works only on Android M and later. Without notification policy access it opens the system
     * page for granting it; with access it switches the ringer to silent. On older versions it
     * does nothing.
     */
    private void silenceRinger() {

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
                AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audio != null) {
                    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2019 retries silencing; other results are ignored.
        if (requestCode == 2019) {
            silenceRinger();
        }
    }

    /**
     * Picks the highest bar for the level and clears the bars above it. For example, 65 clears the
     * fifth bar and fades in the fourth, and 15 keeps only the first. Exactly 100 animates the
     * layout but no single bar, and negative values fall into the below-20 branch.
     */
    private void showBars(int n) {
        try {
            Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mainLayout.setAnimation(fade);
        } catch (Exception e) {
        }
        if (n == 100) {
        } else if (n >= 80) {
            fadeInBar(fifthBar);
        } else if (n >= 60) {
            fifthBar.setBackground(null);
            fadeInBar(fourthBar);
        } else if (n >= 40) {
            fifthBar.setBackground(null);
            fourthBar.setBackground(null);
            fadeInBar(thirdBar);
        } else if (n >= 20) {
            fifthBar.setBackground(null);
            fourthBar.setBackground(null);
            thirdBar.setBackground(null);
            fadeInBar(secondBar);
        } else if (n < 20) {
            fifthBar.setBackground(null);
            fourthBar.setBackground(null);
            thirdBar.setBackground(null);
            secondBar.setBackground(null);
            fadeInBar(firstBar);
        }
    }

    /**
     * Plays the user's notification sound, or the default ringtone if no Ringtone can be made from
     * it. When no notification sound is set, nothing plays. If anything throws, the device
     * vibrates for 110 ms instead. In every case the close is scheduled for two seconds later.
     */
    private void playAlert() {
        try {
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
            if (sound != null) {
                Ringtone ringtoneSound = RingtoneManager.getRingtone(getApplicationContext(), sound);
                if (ringtoneSound == null) {
                    ringtoneSound = RingtoneManager.getRingtone(getApplicationContext(), Settings.System.DEFAULT_RINGTONE_URI);
                }
                ringtoneSound.play();
            }
        } catch (Exception e) {

            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(110);
            }
        }
        scheduleFinish(2000);
    }

    /**
     * setAnimation attaches the fade, which runs when the bar is next drawn.
     */
    private void fadeInBar(Button b) {
        Animation fade = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        b.setAnimation(fade);
    }

    private void exit() {
        try {
            finish();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCloseBtnClicked(View v) {
        exit();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Restores the volume and stops vibration before super.onDestroy, so neither lasts past the
     * screen.
     */
    @Override
    public void onDestroy() {
        restoreVolume();
        stopVibration();
        super.onDestroy();
    }

    /**
     * The Timer runs finish on its own background thread after the delay. It then cancels itself
     * so its thread ends.
     */
    private void scheduleFinish(int milliSeconds) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                SimplePluginActivity.this.finish();
                timer.cancel();
            }
        }, milliSeconds);
    }

    private void restoreVolume() {
        if (audioManager != null) {
            // FLAG_PLAY_SOUND makes the system play a short sound when the volume is set.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }
}
