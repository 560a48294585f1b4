/*
 * Shows a battery-status screen driven by values other code leaves in the "PM_PREF_SIMPLE"
 * preferences rather than by the launching intent. handleIntent reads the stored "action":
 * "fulled" draws the battery bars, may post a completion notice and starts listening for the
 * charger being unplugged; "tts" speaks a low-battery message; anything else closes the screen.
 * Unplugging, the stop button and onDestroy all run resetPlayback, which switches the music
 * animation to its stop frames, empties the shared preference keys and broadcasts a stop-music
 * request; cleanUp also restores volume and cancels vibration. A banner ad is loaded alongside,
 * after the ad container has been laid out.
 */
package galtetia.SimplePowerManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.util.NotificationHelper;
import app.util.PrefsActivity;
import app.util.StorageUtil;
import app.util.TtsHelper;

public class SimpleBatteryStatusActivity extends PrefsActivity {

    Button batteryBar1;
    Button batteryBar2;
    Button batteryBar3;
    Button batteryBar4;
    Button batteryBar5;
    TextView ratioText;
    TextView ttsText;
    TextView musicText;
    /**
     * Set only when the "fulled" branch registers powerReceiver; onDestroy checks it because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    private AdView adView;
    private FrameLayout adContainer;

    Vibrator vibrator;
    private ImageView motionImage;

    RelativeLayout mainLayout;
    RelativeLayout batteryLayout;
    ImageView batteryImage;
    ImageView iconImage;

    SharedPreferences prefs;

    /**
     * restoreVolume writes savedVolume back to the music stream only while this manager is
     * non-null.
     */
    private AudioManager audioManager = null;
    private int savedVolume = 0;

    Uri mediaUri = null;
    /**
     * Battery level copied from preferences by handleIntent; powerReceiver reuses it on unplug,
     * and it keeps its value after clearPreferences resets the stored "ratio" to 0.
     */
    int ratio;

    /**
     * Registered only in the "fulled" branch, for ACTION_POWER_DISCONNECTED; unplugging clears
     * bars for the saved level, stops playback and undoes volume and vibration changes.
     */
    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {

        Intent lastIntent;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastIntent = intent;

            if (intent == null) return;

            String action = intent.getAction();

            if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                clearBarsForLevel(ratio);
                resetPlayback();
                cleanUp();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_activity_battery_status);

        mainLayout = findViewById(R.id.relLayout1);
        batteryLayout = findViewById(R.id.batteryRelayout);
        batteryImage = findViewById(R.id.imageView2);
        iconImage = findViewById(R.id.imageView9);
        batteryBar1 = findViewById(R.id.bar1);
        batteryBar2 = findViewById(R.id.bar2);
        batteryBar3 = findViewById(R.id.bar3);
        batteryBar4 = findViewById(R.id.bar4);
        batteryBar5 = findViewById(R.id.bar5);
        ratioText = findViewById(R.id.ratioTxt);
        ttsText = findViewById(R.id.textView20);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        motionImage = findViewById(R.id.imgViewMotion);
        musicText = findViewById(R.id.musicTxt);
        prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);

        // Ads are set up before handleIntent, which may call finish; finish does not return from
        // onCreate, so showMusicLayout still runs afterwards.
        setupAdContainer();

        handleIntent(getIntent());

        showMusicLayout();
    }

    /**
     * Clears bars from the top down to match the level while leaving the lowest bar; for example
     * 65 clears only bar5, 35 clears bars 5 to 3, and 100 or anything from 80 up changes nothing
     * beyond the percentage text.
     */
    private void updateBars(int ratio) {

        ratioText.setText(String.valueOf(ratio) + "%");

        if (ratio == 100) return;

        if (ratio >= 80) {
            // no-op
        } else if (ratio >= 60) {
            batteryBar5.setBackground(null);
        } else if (ratio >= 40) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
        } else if (ratio >= 20) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
        } else if (ratio < 20) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            batteryBar2.setBackground(null);
        }
    }

    /**
     * Used by unplugging, the stop button and onDestroy; clearPreferences empties "action", so a
     * later handleIntent finishes instead of replaying the event.
     */
    private void resetPlayback() {
        startStopAnimation();
        clearPreferences();
        sendStopMusicBroadcast();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        cleanUp();
        resetPlayback();

        if (receiverRegistered) {
            unregisterReceiver(powerReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initializeAds() {
        // Called on a worker thread from setupAdContainer; the listener ignores the result, and
        // banner loading does not wait for it.
        MobileAds.initialize(this, new AdInitializationListener());
    }

    /**
     * Runs from a post on the container so the container has a measured width; any earlier child
     * is removed before the new AdView is added, and the size is computed after that.
     */
    private void loadBannerAd() {
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = computeAdSize(adContainer);
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Returns an adaptive banner size for a width in dp; for example 1080 px at density 2.625
     * gives (int) 411.4 = 411 dp.
     */
    private AdSize computeAdSize(FrameLayout container) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The container reports width 0 before layout, in which case the full screen width is used
        // instead.
        if (container.getWidth() != 0) {
            widthPixels = container.getWidth();
        }

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private class AdInitializationListener implements OnInitializationCompleteListener {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            // no-op
        }
    }

    /**
     * Any exception here, such as a missing container view, is swallowed and leaves the screen
     * without an ad.
     */
    public void setupAdContainer() {
        try {
            new Thread(() -> initializeAds()).start();
            adContainer = findViewById(R.id.ad_view_container);
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Picks the message from the stored "sType" and records the level only when it equals that
     * type's exact threshold; an unknown type speaks nothing and leaves ttsText visible with its
     * old text, but the bars still update.
     */
    public void speakStatus() {

        int ratio = prefs.getInt("ratio", 0);
        ttsText.setVisibility(View.VISIBLE);

        TtsHelper tts = new TtsHelper(this);

        String sType = prefs.getString("sType", "");
        try {
            // For example VERY_VERY_LOW with ratio 2 stores 2 under "nTtsModeInt6", ratio 5 stores
            // under "nTtsModeInt5", and ratio 3 stores nothing but still speaks content_txt_26.
            if (sType.equals("VERY_VERY_LOW")) {
                if (ratio == 2) {
                    putInt("nTtsModeInt6", ratio);
                } else if (ratio == 5) {
                    putInt("nTtsModeInt5", ratio);
                }
                tts.speak(getResources().getString(R.string.content_txt_26));
                ttsText.setText(getResources().getString(R.string.content_txt_26));
            } else if (sType.equals("VERY_LOW")) {
                if (ratio == 7) {
                    putInt("nTtsModeInt1", ratio);
                } else if (ratio == 10) {
                    putInt("nTtsModeInt2", ratio);
                }
                tts.speak(getResources().getString(R.string.content_txt_26));
                ttsText.setText(getResources().getString(R.string.content_txt_26));
            } else if (sType.equals("LOW")) {
                if (ratio == 15) {
                    putInt("nTtsModeInt3", ratio);
                } else if (ratio == 20) {
                    putInt("nTtsModeInt4", ratio);
                }
                tts.speak(getResources().getString(R.string.content_txt_25));
                ttsText.setText(getResources().getString(R.string.content_txt_25));
            }
        } catch (Exception e) {
            // Any failure from the inherited putInt calls or from speaking lands here, and the
            // on-screen text may be left unset.
            TtsHelper.handleSpeakError(getApplicationContext());
        }

        updateBars(ratio);
    }

    /**
     * Requires the views from onCreate to be bound because it writes ratioText; an empty or
     * unrecognised action closes the activity at once.
     */
    private void handleIntent(Intent intent) {

        prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        String action = prefs.getString("action", "");

        if (!action.equals("")) {

            ratio = prefs.getInt("ratio", 0);
            ratioText.setText(String.valueOf(ratio) + "%");

            if (action.equals("fulled")) {

                showBarsForLevel(ratio);

                if (prefs.getBoolean("nNotificationMode", false)) {
                    NotificationHelper.showCompleteNotice(getApplicationContext());
                }

                // This registration is what lets the screen react to the charger being unplugged
                // after a full charge.
                IntentFilter powerDisconnectedFilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
                registerReceiver(powerReceiver, powerDisconnectedFilter);
                receiverRegistered = true;

            } else if (action.equals("tts")) {
                speakStatus();
            } else {
                finish();
            }

        } else {
            finish();
        }
    }

    /**
     * Clears bars above the level and fades in the top remaining one; for example 65 clears bar5
     * and fades bar4, 15 clears bars 5 to 2 and fades bar1, and 100 leaves every bar untouched.
     */
    private void showBarsForLevel(int level) {
        try {
            mainLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        } catch (Exception e) {
            // no-op
        }

        // Only the layout fade applies at 100; no bar is cleared or animated.
        if (level == 100) return;

        if (level >= 80) {
            fadeInBar(batteryBar5);
        } else if (level >= 60) {
            batteryBar5.setBackground(null);
            fadeInBar(batteryBar4);
        } else if (level >= 40) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            fadeInBar(batteryBar3);
        } else if (level >= 20) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            fadeInBar(batteryBar2);
        } else if (level < 20) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            batteryBar2.setBackground(null);
            fadeInBar(batteryBar1);
        }
    }

    /**
     * Clears one bar more than showBarsForLevel for the same level; for example 65 clears bars 5
     * and 4, and any level below 20 clears all five.
     */
    private void clearBarsForLevel(int level) {
        try {
            mainLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        } catch (Exception e) {
            // no-op
        }

        if (level == 100) return;

        if (level >= 80) {
            batteryBar5.setBackground(null);
        } else if (level >= 60) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
        } else if (level >= 40) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
        } else if (level >= 20) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            batteryBar2.setBackground(null);
        } else if (level < 20) {
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            batteryBar2.setBackground(null);
            batteryBar1.setBackground(null);
        }
    }

    /**
     * setAnimation attaches the animation without startAnimation, so it plays when the bar is next
     * drawn.
     */
    private void fadeInBar(Button bar) {
        bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade));
    }

    /**
     * Shared by unplugging and onDestroy; clearPreferences also runs inside resetPlayback, and
     * repeating it only rewrites the same empty values.
     */
    private void cleanUp() {
        restoreVolume();
        stopVibration();
        clearPreferences();
    }

    /**
     * FLAG_PLAY_SOUND makes the system play a sound when the level changes.
     */
    private void restoreVolume() {
        if (audioManager != null) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    savedVolume,
                    AudioManager.FLAG_PLAY_SOUND
            );
        }
    }

    public void stopVibration() {
        vibrator.cancel();
    }

    /**
     * commit writes synchronously, so the emptied "action" is already stored before the next
     * handleIntent or finish.
     */
    private void clearPreferences() {
        SharedPreferences prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("action", "");
        editor.putString("sType", "");
        editor.putInt("ratio", 0);
        editor.commit();
    }

    public void onStopMusicClicked(View view) {
        resetPlayback();
    }

    private void sendStopMusicBroadcast() {
        // setPackage limits delivery to receivers inside this app.
        Intent intent = new Intent("sampledev.SimplePowerManagement.STOP_MUSIC");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Falls back to content_txt_50 unless the built media URI has rows, in which case the stored
     * "asn" string is shown; any exception keeps the fallback.
     */
    private String getSavedTitle() {
        String title = getResources().getString(R.string.content_txt_50);
        SharedPreferences prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);

        try {
            String base = "content://media";
            Uri mediaUri = Uri.parse(base + prefs.getString("asp", ""));

            boolean hasRows = StorageUtil.hasRows(getApplicationContext(), mediaUri);
            if (hasRows) {
                title = prefs.getString("asn", "");
            }
        } catch (Exception e) {
            // no-op
        }

        return title;
    }

    /**
     * Makes the music controls visible and starts the playing animation; whether handleIntent
     * finished the activity does not matter here.
     */
    private void showMusicLayout() {
        LinearLayout musicLayout = findViewById(R.id.musicLayout);
        musicLayout.setVisibility(View.VISIBLE);

        musicText.setText(getSavedTitle());

        // The background must be set before getBackground, and the cast holds only if that
        // drawable is an animation list.
        motionImage.setBackgroundResource(R.drawable.music_motion_list);
        AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
        frameAnimation.start();

        findViewById(R.id.stopLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the playing frames for the stop frames; a failing cast or missing drawable is only
     * printed.
     */
    private void startStopAnimation() {
        try {
            motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
            AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
            frameAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCloseClicked(View view) {
        finish();
    }
}
