/*
 * Shows the device battery level as a percent and a five-bar gauge, refreshed by
 * ACTION_BATTERY_CHANGED broadcasts, and acts as the hub for the app's other screens. onCreate
 * binds the views, loads the banner and exit-dialog ads, handles a push-message launch intent,
 * then reads the stored "action" preference from PM_PREF_SIMPLE. An empty action starts the
 * battery service, with a notification check on API 33+; "fulled", "dangerAlert" or "tts" are
 * forwarded to the status or alert screens instead. The music button runs an API-dependent
 * permission flow that ends in proceedToMusic, which shows an interstitial ad and opens the music
 * screen. onDestroy releases the ads and the receiver, then clears the stored action so the next
 * launch takes the default path.
 */
package galtetia.SimplePowerManagement;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import galtetia.SimplePowerManagement.common.SimpleAlarmReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.ChargeHistoryDao;
import app.util.NotificationHelper;
import app.util.PrefsActivity;
import app.util.StoreIntentHelper;

/**
 * The public onBtn...Clicked(View) handlers are not called anywhere in this class; each one starts
 * another screen or an external intent.
 */
public class SimpleMainActivity extends PrefsActivity {

    /**
     * Request code for the POST_NOTIFICATIONS prompt started by showNotificationDialog;
     * onRequestPermissionsResult starts the service if it is granted, or calls
     * requestNotificationPermission if not.
     */
    private static final int RC_NOTIFICATION = 13;
    /**
     * Passed to startActivityForResult when the app notification settings screen is opened from
     * showNotificationPermissionDialog.
     */
    private static final int REQUEST_CODE = 555;

    /**
     * The three storage request codes select the handling in onRequestPermissionsResult: AUTH_11
     * is the read-plus-write pair below API 29, AUTH_28 is read-only on API 29 to 32, and AUTH_33
     * is READ_MEDIA_AUDIO on API 33 and above.
     */
    private static final int REQUEST_CODE_AUTH_11 = 10;
    private static final int REQUEST_CODE_AUTH_28 = 12;
    private static final int REQUEST_CODE_AUTH_33 = 14;
    /**
     * Replaced by every loadBannerAd call, which destroys the previous instance first; also
     * paused, resumed and destroyed with the activity lifecycle.
     */
    private AdView bannerAdView;
    TextView ratioText;

    boolean initFlag = false;
    /**
     * Set once the battery receiver is registered; it guards the unregister calls in
     * registerBatteryReceiver and onDestroy.
     */
    boolean receiverRegistered = false;
    /**
     * Released and set back to null in exitApp when non-null.
     */
    protected MediaPlayer mediaPlayer = null;
    /**
     * Obtained in onCreate; cancelVibrator dereferences it, so it must not be called before
     * onCreate.
     */
    Vibrator vibrator;
    InterstitialAd interstitialAd;
    /**
     * restoreVolume writes savedVolume back to STREAM_MUSIC only while this is non-null.
     */
    private AudioManager audioManager = null;
    private int savedVolume = 0;
    /**
     * Lives inside exitDialog; its ad is requested in onCreate, so it may already be filled when
     * the back key first opens the dialog.
     */
    private AdView exitAdView;
    /**
     * Built once in onCreate and reused; showExitDialog sets its click listeners again on every
     * show.
     */
    Dialog exitDialog;
    /**
     * Spinner shown while an interstitial is fetched; showInterstitialAd makes a new one each
     * time, and the load callbacks dismiss it.
     */
    ProgressDialog loadingDialog = null;
    /**
     * updateBatteryGauge treats bar1 as the lowest segment and bar5 as the highest.
     */
    Button batteryBar1;
    Button batteryBar2;
    Button batteryBar3;
    Button batteryBar4;
    Button batteryBar5;
    /**
     * Assigned in loadAds; loadBannerAd is posted to it, so it must be set before that runnable
     * runs.
     */
    private FrameLayout adContainer;
    RelativeLayout mainLayout;
    RelativeLayout batteryLayout;
    LinearLayout buttonLayout;
    ImageView topImage;
    ImageView bottomImage;
    /**
     * Opened in onCreate on the PM_PREF_SIMPLE file that also holds action, sType and ratio.
     */
    SharedPreferences prefs;

    /**
     * Runs after the POST_NOTIFICATIONS prompt is refused. Both denied cases lead to the
     * notification-settings dialog, and the rationale case adds a toast first. Only the granted
     * case starts the battery service.
     */
    private void requestNotificationPermission(){
        // Reached only from the RC_NOTIFICATION result when the grant was refused;
        // checkSelfPermission returns either denied or granted, so exactly one branch below runs.
        boolean bRationale = shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS");
        int checkNotications = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS");
        if(checkNotications==PackageManager.PERMISSION_DENIED&&bRationale){
            Toast.makeText(this, getResources().getString(R.string.info_2), Toast.LENGTH_LONG).show();
            showNotificationPermissionDialog();
        }else if(checkNotications==PackageManager.PERMISSION_DENIED&&!bRationale){
            showNotificationPermissionDialog();
        }else if(checkNotications== PackageManager.PERMISSION_GRANTED){
            startBatteryService();
        }
    }

    /**
     * Called only from the REQUEST_CODE_AUTH_33 result, and that request is made only on API 33+,
     * so from this call site the READ_MEDIA_AUDIO branch is the one that runs. There, both denied
     * cases open the app-details settings dialog and a grant goes to proceedToMusic.
     */
    private void requestStoragePermission(){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU){
            boolean bRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.READ_MEDIA_AUDIO");
            int checkAudio = ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO");
            if(checkAudio==PackageManager.PERMISSION_DENIED&&bRationale){
                showSettingsDialog();
            }else if(checkAudio==PackageManager.PERMISSION_DENIED&&!bRationale){
                showSettingsDialog();
            }else if(checkAudio== PackageManager.PERMISSION_GRANTED){
                proceedToMusic();
            }
        }else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            boolean bRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.READ_EXTERNAL_STORAGE");
            int checkRead = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            if(checkRead==PackageManager.PERMISSION_DENIED&&bRationale) {
                Toast.makeText(this, R.string.info_auth_text, Toast.LENGTH_LONG).show();
            }else if(checkRead==PackageManager.PERMISSION_DENIED&&!bRationale){
                showStoragePermissionSettingsDialog();
            }else if(checkRead== PackageManager.PERMISSION_GRANTED){
                proceedToMusic();
            }
        }else{
            boolean bRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.WRITE_EXTERNAL_STORAGE");
            int checkWrite = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if(checkWrite==PackageManager.PERMISSION_DENIED&&bRationale){
                Toast.makeText(this, R.string.info_auth_text, Toast.LENGTH_LONG).show();
            }else if(checkWrite==PackageManager.PERMISSION_DENIED&&!bRationale){
                showStoragePermissionSettingsDialog();
            }else if(checkWrite== PackageManager.PERMISSION_GRANTED){
                proceedToMusic();
            }
        }
    }
    /**
     * Stores the delivered intent in its own field and updates the screen only for
     * ACTION_BATTERY_CHANGED. It runs on the main thread because it is registered without a
     * Handler, so touching views inside updateBatteryInfo is allowed.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        Intent intent;
        @Override
        public void onReceive(Context context, Intent in) {
            intent = in;
            String action = in.getAction();
            if(intent!=null) {
                if (action != null && action.equals( Intent.ACTION_BATTERY_CHANGED)){
                    updateBatteryInfo(intent);
                }
            }
        }
    };
    /**
     * getAndSet returns the old value, so loadAds runs on the first call only, however often
     * requestConsent finds that ads may be requested. onCreate calls loadAds directly, outside
     * this guard.
     */
    private void initAds() {
        if (adsStarted.getAndSet(true)) {
            return;
        }
        loadAds();
    }
    /**
     * Initialized when the instance is constructed, before any lifecycle callback can reach
     * initAds.
     */
    private final AtomicBoolean adsStarted = new AtomicBoolean(false);

    /**
     * Chooses between a full-screen alert and a notification using the stored
     * nBatteryStatusCautionAlert setting. For example, a stored 0 posts
     * NotificationHelper.showAlert, while 1 opens SimpleBatteryAlertActivity. Both paths pass the
     * "batteryhs" extra, which defaults to 0 when it is absent.
     */
    private void handleDangerAlert(Intent intent){
        final SharedPreferences pref = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        int nalert = pref.getInt("nBatteryStatusCautionAlert",0);
        if(nalert>0){
            int health = intent.getIntExtra("batteryhs", 0);
            Intent batterystatus = new Intent(this, SimpleBatteryAlertActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an alert screen that is already on top rather than
            // stacking a second one.
            batterystatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            batterystatus.putExtra("sHealth",health);
            startActivity(batterystatus);
        }else{
            int health = intent.getIntExtra("batteryhs", 0);
            NotificationHelper.showAlert(this, health);
        }
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. For example,
     * 1080 px at density 2.625 gives (int) 411.4 = 411 dp.
     */
    private AdSize getAdSize(FrameLayout adFrameLayout) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adFrameLayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void openUpdatePage(){
        startActivity(StoreIntentHelper.createStoreIntent(this.getPackageName()));
    }
    /**
     * Empties the stored action, sType and ratio so the next onCreate takes the default branch.
     * commit writes synchronously, so the values are on disk before onDestroy continues.
     */
    private void clearPrefs(){
        final SharedPreferences pref = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        SharedPreferences.Editor mEdit = pref.edit();
        mEdit.putString("action","");
        mEdit.putString("sType","");
        mEdit.putInt("ratio",0);
        mEdit.commit();
    }
    /**
     * Dispatches on the action string read from preferences; any value other than the four listed
     * does nothing. For "fulled", a true nHeadSetPlug setting only posts the completion
     * notification, and false opens the status screen with the intent's ratio and sType extras.
     */
    private void handleAction(Intent mainIntent,String action){
        if (action.equals("")) {//다른 Activity를 이용하지 않고 메인화면을 진입한경우
        } else if (action.equals("fulled")) {
                boolean isNotificationOnly = prefs.getBoolean("nHeadSetPlug",false);
                if(isNotificationOnly){
                    NotificationHelper.showCompleteNotice(this);
                }else{
                    openBatteryStatus(mainIntent,action);
                }
        } else if (action.equals("dangerAlert")){
            handleDangerAlert(mainIntent);
        }else if (action.equals("tts")) {
            openBatteryStatus(mainIntent,action);
        }
    }

    /**
     * Called from the background thread started in loadAds; the listener's completion body is
     * empty, so nothing waits for it.
     */
    private void initMobileAds(){
        MobileAds.initialize(this, new AdInitListener(this));
    }



    /**
     * Destroying the previous AdView first keeps only one banner alive in the container. The view
     * is added before getAdSize runs, and a fresh AdRequest is sent each time.
     */
    private void loadBannerAd(){
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        bannerAdView = new AdView(getApplicationContext());
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);
        AdSize adSize = getAdSize(adContainer);
        bannerAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * The bar passed in is the partly filled segment. When charging it gets the fade animation;
     * otherwise its background is removed so it shows empty. For example, at 45% while
     * discharging, bars 1 and 2 stay filled and bar 3 is blank.
     */
    private void setBarAnimation(final Button btn,boolean nowCharging){
        if(nowCharging) {
            btn.setAnimation(AnimationUtils.loadAnimation(this,R.anim.bar_fade));
        }else{
            btn.setBackground(null);
        }
    }
    /**
     * Removes only the animation; the background drawable stays.
     */
    public void clearBarAnimation(final Button btn){
        btn.clearAnimation();
    }
    /**
     * Restores the volume, stops vibration and releases the player before finish. onDestroy
     * repeats the volume and vibration steps afterwards.
     */
    private  void exitApp(){
        restoreVolume();
        cancelVibrator();
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }
    /**
     * Opens or creates batteryChargeLog.db under the app files directory, makes sure the charge
     * table exists and prunes old rows through ChargeHistoryDao. If anything throws, the same
     * steps run once more; an exception in that retry reaches the catch in onCreate.
     */
    public void initChargeLogDb(){
        try{
            String batteryLogFileName ="/batteryChargeLog.db";
            String dbPath = this.getFilesDir().getPath() + batteryLogFileName;
            SQLiteDatabase db = this.openOrCreateDatabase(
                    dbPath,
                    MODE_PRIVATE ,
                    null);
            if(db!=null){
                ChargeHistoryDao.createChargeTable(db);
                ChargeHistoryDao.deleteOldCharges(db);

            }
            db.close();
        }catch(Exception e){
            SQLiteDatabase db = this.openOrCreateDatabase(
                    this.getFilesDir().getPath() + "/batteryChargeLog.db",
                    MODE_PRIVATE ,
                    null);
            if(db!=null){
                ChargeHistoryDao.createChargeTable(db);
                ChargeHistoryDao.deleteOldCharges(db);
            }
            db.close();
        }
    }



    /**
     * Unregistering first keeps the receiver from being registered twice. Because
     * ACTION_BATTERY_CHANGED is a sticky broadcast, the receiver gets the current battery state
     * right after registration, so the gauge fills without waiting for a change.
     */
    public void registerBatteryReceiver(){
        if(receiverRegistered){
            unregisterReceiver(batteryReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
        receiverRegistered = true;
    }
    /**
     * Matches the running services against a hard-coded class name, so renaming or moving
     * SimpleBatteryManageService makes this return false. Since API 26, getRunningServices lists
     * only the caller's own services, which covers this app's service.
     */
    public boolean isBatteryServiceRunning() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String serviceName = "galtetia.SimplePowerManagement.SimpleBatteryManageService";
        for (ActivityManager.RunningServiceInfo serviceInfo : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public void cancelVibrator(){
        vibrator.cancel();
    }




    /**
     * Non-cancelable explanation shown before the POST_NOTIFICATIONS prompt; it is reached only
     * from onCreate on API 33+ when notifications are off. Confirm re-checks the permission and
     * requests it only if it is still missing. If the permission is already granted but
     * notifications are off, confirm just closes the dialog.
     */
    private void showNotificationDialog(){
        try{
            if(!isFinishing()){

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.simple_dialog_notice_view);
                if(dialog.getWindow()!=null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                Button bunConfirm = dialog.findViewById(R.id.bunConfirm);
                TextView txtmessage = dialog.findViewById(R.id.contentTextView2);
                txtmessage.setText(getResources().getString(R.string.c_14));
                TextView txtmessage1 = dialog.findViewById(R.id.contentTextView);
                txtmessage1.setVisibility(View.GONE);
                TextView txtmessage3 = dialog.findViewById(R.id.contentTextView5);
                txtmessage3.setVisibility(View.GONE);
                TextView txtmessage2 = dialog.findViewById(R.id.contentTextView4);
                txtmessage2.setText(getResources().getString(R.string.c_15));
                TextView txtmessage4 = dialog.findViewById(R.id.contentTextView6);
                txtmessage4.setVisibility(View.INVISIBLE);

                bunConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.bunConfirm){
                            if(!isFinishing()){
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                        int checkNotication = ContextCompat.checkSelfPermission(SimpleMainActivity.this, "android.permission.POST_NOTIFICATIONS");
                                        if (checkNotication != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(
                                                    SimpleMainActivity.this,
                                                    new String[]{"android.permission.POST_NOTIFICATIONS"},
                                                    RC_NOTIFICATION);
                                        }
                                    }
                                }
                            }
                        }

                    }
                });
                // The isFinishing check is repeated right before show because showing a dialog for
                // a finishing activity throws; the outer catch would only log that.
                if(!isFinishing()){
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same layout as the notification dialog with the media-audio text; confirm requests
     * READ_MEDIA_AUDIO under REQUEST_CODE_AUTH_33 on API 33+ when it is not yet granted.
     */
    private void showMediaPermissionDialog(){
        try{
            if(!isFinishing()){
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.simple_dialog_notice_view);
                if(dialog.getWindow()!=null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                Button bunConfirm = dialog.findViewById(R.id.bunConfirm);
                TextView titleText = dialog.findViewById(R.id.contentTextView);
                titleText.setVisibility(View.GONE);
                TextView messageText = dialog.findViewById(R.id.contentTextView2);
                messageText.setText(getResources().getString(R.string.c_16));
                TextView messageText2 = dialog.findViewById(R.id.contentTextView4);
                messageText2.setText(getResources().getString(R.string.info_7));
                TextView messageText3 = dialog.findViewById(R.id.contentTextView5);
                messageText3.setVisibility(View.GONE);
                TextView messageText4 = dialog.findViewById(R.id.contentTextView6);
                messageText4.setVisibility(View.INVISIBLE);
                bunConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.bunConfirm){
                            if(!isFinishing()){
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                            int checkAudio = ContextCompat.checkSelfPermission(SimpleMainActivity.this, "android.permission.READ_MEDIA_AUDIO");
                                            if (checkAudio != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(
                                                        SimpleMainActivity.this,
                                                        new String[]{"android.permission.READ_MEDIA_AUDIO"},
                                                        REQUEST_CODE_AUTH_33);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                });
                if(!isFinishing()){
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses the layout's own default texts. Confirm asks for read-only access under
     * REQUEST_CODE_AUTH_28 on API 29+, or for the read and write pair under REQUEST_CODE_AUTH_11
     * below that; the order of that pair matters to onRequestPermissionsResult.
     */
    private void showStoragePermissionDialog(){
        try{
            if(!isFinishing()){
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.simple_dialog_notice_view);
                if(dialog.getWindow()!=null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                Button bunConfirm = dialog.findViewById(R.id.bunConfirm);
                bunConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.bunConfirm){
                            if(!isFinishing()){
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                            int checkRead = ContextCompat.checkSelfPermission(SimpleMainActivity.this, "android.permission.READ_EXTERNAL_STORAGE");
                                            if (checkRead != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(
                                                        SimpleMainActivity.this,
                                                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                                                        REQUEST_CODE_AUTH_28);
                                            }
                                        } else {
                                            int checkRead = ContextCompat.checkSelfPermission(SimpleMainActivity.this, "android.permission.READ_EXTERNAL_STORAGE");
                                            int checkWrite = ContextCompat.checkSelfPermission(SimpleMainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
                                            if (checkRead != PackageManager.PERMISSION_GRANTED || checkWrite != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(
                                                        SimpleMainActivity.this,
                                                        new String[]{
                                                                "android.permission.READ_EXTERNAL_STORAGE",
                                                                "android.permission.WRITE_EXTERNAL_STORAGE"},
                                                        REQUEST_CODE_AUTH_11);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                });
                if(!isFinishing()){
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Splits on API level: 33+ checks READ_MEDIA_AUDIO, 29 to 32 checks read, and 23 to 28 checks
     * both read and write. Whenever access is already held, it goes straight to proceedToMusic.
     * Below API 23 no branch matches, but checkPermissions never calls this there.
     */
    private void checkStoragePermission(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 13버전이상
                int checkAudio = ContextCompat.checkSelfPermission(this,"android.permission.READ_MEDIA_AUDIO");
                if(checkAudio!=PackageManager.PERMISSION_GRANTED) {
                    showMediaPermissionDialog();
                }else{
                    proceedToMusic();
                }
            }else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { //10~12버전
                int checkRead = ContextCompat.checkSelfPermission(this,"android.permission.READ_EXTERNAL_STORAGE");
                if(checkRead!=PackageManager.PERMISSION_GRANTED) {

                    showStoragePermissionDialog();
                }else{
                    proceedToMusic();
                }
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                int checkRead = ContextCompat.checkSelfPermission(this,"android.permission.READ_EXTERNAL_STORAGE");
                int checkWrite = ContextCompat.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE");
                if(checkRead!=PackageManager.PERMISSION_GRANTED || checkWrite!=PackageManager.PERMISSION_GRANTED){
                    showStoragePermissionDialog();
                }else {
                    proceedToMusic();
                }
            }
        }catch(ActivityNotFoundException e){
            proceedToMusic();
        }

    }

    /**
     * FLAG_PLAY_SOUND plays a feedback sound when the volume is set.
     */
    private void restoreVolume(){
        if(audioManager!=null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * setPackage limits delivery of the stop broadcast to receivers inside this app.
     */
    private void sendStopMusicBroadcast(){
        Intent stopBr = new Intent("sampledev.SimplePowerManagement.STOP_MUSIC");
        stopBr.setPackage(this.getPackageName());
        sendBroadcast(stopBr);
    }
    /**
     * Chooses the partly filled segment from the percent using the bands below 10, 40, 60, 80 and
     * 95, then removes the backgrounds of every bar above it. For example, 72% resets all five
     * bars, blanks bar5, applies setBarAnimation to bar4 and clears bar3's animation. At 95% or
     * more all five bars stay filled. A negative value falls into the first band.
     */
    private void updateBatteryGauge(int ratio, int status){
        boolean nowCharging = status ==  BatteryManager.BATTERY_STATUS_CHARGING;
        ratioText.setText(String.valueOf(ratio)+"%");
        if (ratio < 10) {
            resetBarBackgrounds();
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            batteryBar2.setBackground(null);
            setBarAnimation(batteryBar1, nowCharging);
        }else if (ratio < 40) {
            resetBarBackgrounds();
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            batteryBar3.setBackground(null);
            setBarAnimation(batteryBar2, nowCharging);
            clearBarAnimation(batteryBar1);
        }else if (ratio < 60) {
            resetBarBackgrounds();
            batteryBar5.setBackground(null);
            batteryBar4.setBackground(null);
            setBarAnimation(batteryBar3, nowCharging);
            clearBarAnimation(batteryBar2);
        }else if (ratio < 80) {
            resetBarBackgrounds();
            batteryBar5.setBackground(null);
            setBarAnimation(batteryBar4, nowCharging);
            clearBarAnimation(batteryBar3);
        }else if (ratio < 95) {
            resetBarBackgrounds();
            setBarAnimation(batteryBar5, nowCharging);
            clearBarAnimation(batteryBar4);
        }else if (ratio >= 95) {
            clearBarAnimation(batteryBar5);
            resetBarBackgrounds();
        }
    }
    /**
     * Gives each of the five bars its own new drawable instance, marking all five as filled before
     * the caller blanks the upper ones.
     */
    private void resetBarBackgrounds(){

        batteryBar5.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        batteryBar4.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        batteryBar3.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        batteryBar2.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        batteryBar1.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));

    }
    /**
     * EXTRA_LEVEL is shown as a percent as-is, without dividing by EXTRA_SCALE, so the figure
     * matches the true percent when the scale is 100. A missing status defaults to unknown, which
     * the gauge treats as not charging.
     */
    public void updateBatteryInfo(Intent batteryIntent){
        int status  = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        ratioText.setText(String.valueOf(batteryLevel)+"%");
        updateBatteryGauge(batteryLevel,status);
    }

    /**
     * Loads a new interstitial; both outcomes open the music screen. On success the spinner is
     * dismissed and the music screen is started before the ad is shown, so the ad appears over it.
     * Errors from the dismiss and start steps are swallowed so the ad is still shown.
     */
    public void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                getString(R.string.full_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {

                        try{
                        if(loadingDialog!=null){
                            if(loadingDialog.isShowing()&&!isFinishing()){
                                loadingDialog.dismiss();
                            }
                        }
                       openMusicActivity();
                        }catch(Exception e){

                        }
                        interstitialAd = ad;
                        interstitialAd.show(SimpleMainActivity.this);
                        // The callback sets the field back to null on dismissal or show failure,
                        // so the next showInterstitialAd call loads a new ad.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                // execute this code when the ad has been dismissed
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                interstitialAd = null;
                                // execute this code when the ad failed to show
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    // A failed load still dismisses the spinner and opens the music screen, so the
                    // user is never left waiting on the ad.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {


                        try{
                            if(loadingDialog!=null){
                                if(loadingDialog.isShowing()&&!isFinishing()){
                                    loadingDialog.dismiss();
                                }
                            }
                        }catch(Exception e){

                        }
                        openMusicActivity();
                        interstitialAd = null;
                    }
                });
    }


    /**
     * Two-button prompt used after READ_MEDIA_AUDIO has been refused. Cancel only closes it;
     * confirm closes it and opens this app's details screen in system settings as a new task. A
     * failure to launch that screen is ignored.
     */
    public  void showSettingsDialog(){

        try{
            if(!isFinishing()){
                final Dialog dialog = new Dialog(SimpleMainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.simple_dialog_question);
                if(dialog.getWindow()!=null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView txtmessage = dialog.findViewById(R.id.txtContent);
                txtmessage.setText(getResources().getString(R.string.c_16));
                Button bunCancel = dialog.findViewById(R.id.buttonCancel);
                bunCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.buttonCancel) {
                            if (!isFinishing()) {
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                });
                Button bunConfirm = dialog.findViewById(R.id.buttonConfirm);
                bunConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.buttonConfirm){
                            if(!isFinishing()){
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            }
                            //설정화면으로 이동
                            try{
                                Intent intent =  new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+SimpleMainActivity.this.getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }catch(Exception e){

                            }
                        }
                    }
                });
                if(!isFinishing()){
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Prompt used after POST_NOTIFICATIONS has been refused; confirm opens this app's notification
     * settings with EXTRA_APP_PACKAGE under REQUEST_CODE. A null window throws at
     * setBackgroundDrawable, and the outer catch then ends the method with no dialog shown.
     */
    public  void showNotificationPermissionDialog(){

        try{
            if(!isFinishing()){
                final Dialog dialog = new Dialog(SimpleMainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.simple_dialog_question);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView txtmessage = dialog.findViewById(R.id.txtContent);
                txtmessage.setText(getResources().getString(R.string.info_2));
                Button bunCancel = dialog.findViewById(R.id.buttonCancel);
                bunCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.buttonCancel) {
                            if (!isFinishing()) {
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                });
                Button bunConfirm = dialog.findViewById(R.id.buttonConfirm);
                bunConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.buttonConfirm){
                            if(!isFinishing()){
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            }
                            //설정화면으로 이동
                            try{
                                Intent myIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                myIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                startActivityForResult(myIntent, REQUEST_CODE);
                            }catch(Exception e){

                            }
                        }
                    }
                });
                if(!isFinishing()){
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                }
            }
        }catch(Exception e){

        }
    }
    /**
     * Storage counterpart of the two settings prompts, shown when read or write access is refused
     * and the rationale can no longer be shown; confirm opens the app details settings screen.
     */
    public void showStoragePermissionSettingsDialog(){
        try{
            if(!isFinishing()){
                final Dialog dialog = new Dialog(SimpleMainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.simple_dialog_question);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView txtmessage = dialog.findViewById(R.id.txtContent);
                txtmessage.setText(getResources().getString(R.string.info_auth_text));
                Button bunCancel = dialog.findViewById(R.id.buttonCancel);
                bunCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.buttonCancel) {
                            if (!isFinishing()) {
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                });
                Button bunConfirm = dialog.findViewById(R.id.buttonConfirm);
                bunConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getId()==R.id.buttonConfirm){
                            if(!isFinishing()){
                                if(dialog !=null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            }
                            //설정화면으로 이동
                            try{
                                Intent intent =  new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+SimpleMainActivity.this.getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                            }catch(Exception e){

                            }
                        }
                    }
                });
                if(!isFinishing()){
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Shows a non-cancelable spinner and then either fetches a new interstitial, which opens the
     * music screen from its callback, or shows the held ad at once and opens the music screen
     * directly. The ad field is non-null only between a successful load and that ad's dismissal or
     * failure, so most calls take the load path.
     */
    public void showInterstitialAd(){
        try{
            loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(getResources().getString(R.string.content_txt_55));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            if (!loadingDialog.isShowing()&&!isFinishing()) {
                loadingDialog.show();
            }
            if (interstitialAd == null) {
                loadInterstitialAd();
            } else {
                if(loadingDialog!=null){
                    if(loadingDialog.isShowing()&&!isFinishing()){
                        loadingDialog.dismiss();
                    }
                }
                interstitialAd.show(this);
                openMusicActivity();
            }
        }catch(Exception e){

        }
    }


    /**
     * Handles a launch intent from a push message using its "action" extra. Both FCM_UPDATE and
     * FCM_NOT_UPDATE open the store page. FCM_CUSTOM_LINK_AD reads title, message and link from
     * the extras; title and message are only logged. An empty or absent link restarts this screen
     * with CLEAR_TOP, and any other link is opened with ACTION_VIEW.
     */
    public void handleFcmIntent(){
        if (getIntent().getExtras() != null) {
            String action = getIntent().getStringExtra("action");
            Log.d("FMS","action :" + action);
            if(action!=null&& action.equals("FCM_UPDATE")){
                openUpdatePage();
            }else if(action!=null&& action.equals("FCM_CUSTOM_LINK_AD")){
                String strtitle = "";
                String strmessage = "";
                String strlink = "";
                for (String key : getIntent().getExtras().keySet()) {
                    if(key.equals("title")){
                        strtitle  = getIntent().getExtras().getString(key);
                        Log.d("FMS","title :"+ strtitle);
                    }else if(key.equals("message")){
                        strmessage  = getIntent().getExtras().getString(key);
                        Log.d("FMS","message :"+strmessage);
                    }else if(key.equals("link")){
                        strlink  = getIntent().getExtras().getString(key);
                    }
                }
                Log.d("FMS","link :"+strlink);
                if(strlink.equals("")){
                    Intent intent = new Intent(this, SimpleMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    if(!strlink.equals("")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(strlink));
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                    }
                }
            }else if(action!=null&& action.equals("FCM_NOT_UPDATE")){
                openUpdatePage();
            }
        }
    }
    /**
     * The back key never finishes directly; only the exit option inside the dialog calls exitApp.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    /**
     * Sets every listener again before each show, so the newest listeners replace the old ones.
     * linearLayout3 only closes the dialog, linearLayout4 closes it and exits the app, and the
     * review and fix rows open the store listing and the help page.
     */
    private void showExitDialog(){
        exitDialog.findViewById(R.id.review_text).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        exitDialog.findViewById(R.id.review_text).setBackgroundResource(R.drawable.menu_btn_selector);
                        openStoreListing();
                    }
                }
        );
        exitDialog.findViewById(R.id.fixnotWorking).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        exitDialog.findViewById(R.id.fixnotWorking).setBackgroundResource(R.drawable.menu_btn_selector);
                        openFixPage();
                    }
                }
        );
        LinearLayout pressLayout = exitDialog.findViewById(R.id.linearLayout3);
        pressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.linearLayout3){
                    if(!isFinishing()){
                        if(exitDialog !=null){
                            if(exitDialog.isShowing()){
                                exitDialog.dismiss();
                            }
                        }
                    }
                }
            }
        });
        LinearLayout pressLayout1 = exitDialog.findViewById(R.id.linearLayout4);
        pressLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.linearLayout4){
                    if(!isFinishing()){
                        if(exitDialog !=null){
                            if(exitDialog.isShowing()){
                                exitDialog.dismiss();
                            }
                        }
                    }
                    exitApp();
                }
            }
        });
        if(!isFinishing()){
            exitDialog.show();
        }
    }
    public void onBtnChargeHistoryClicked(View v){
        startActivity(new Intent(SimpleMainActivity.this, SimpleChargeLogActivity.class));
    }
    public void onBtnReviewClicked(View v){
        startActivity(StoreIntentHelper.createStoreIntent(this.getPackageName()));

    }
    /**
     * message/rfc822 limits the chooser to mail apps; when none can take the intent, a toast is
     * shown instead of a crash.
     */
    public void onBtnSendEmailClicked(View v){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL,  new String[]{"feedback@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "-Feedback");
        try {
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.content_txt_96)));
        }catch(Exception e){
            Toast.makeText(getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }
    public void onBtnSetMp3clickked(View v){
        checkPermissions();
    }

    public void onBtnSettingClicked(View v){
        startActivity(new Intent(SimpleMainActivity.this, SimpleSettingActivity.class));
    }

    /**
     * resolveActivity is checked first, so on a device without a battery-usage screen the click
     * does nothing instead of throwing.
     */
    public void onBtnUsageClicked(View v){
        Intent in = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        PackageManager manager = getPackageManager();
        if (manager.resolveActivity(in, 0) != null) {
            startActivity(in);
            overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_from_left);
        }
    }


    /**
     * Views and prefs are bound before any branch below, because handleAction needs prefs, and
     * registering the receiver triggers an immediate gauge update that needs the bars and
     * ratioText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity_main);
        mainLayout = findViewById(R.id.relLayout1);
        batteryLayout  = findViewById(R.id.batteryRelayout);
        buttonLayout = findViewById(R.id.btnLayout);
        topImage = findViewById(R.id.imageView2);
        bottomImage = findViewById(R.id.imageView9);
        batteryBar1 = findViewById(R.id.bar1);
        batteryBar2 = findViewById(R.id.bar2);
        batteryBar3 = findViewById(R.id.bar3);
        batteryBar4 = findViewById(R.id.bar4);
        batteryBar5 = findViewById(R.id.bar5);

        ratioText = findViewById(R.id.ratioTxt);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        loadAds();
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.simple_dialog_banner_view);
        if(exitDialog.getWindow()!=null)
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The exit ad is requested now, while the dialog is hidden, so it can be ready when the
        // back key first shows the dialog.
        exitAdView = exitDialog.findViewById(R.id.ad_view_exit);
        AdRequest adRequest = new AdRequest.Builder().build();
        exitAdView.loadAd(adRequest);
        // The push-message intent is handled before the stored action; it can start another
        // activity while the code below still runs.
        if(!isFinishing()){
            handleFcmIntent();
        }
        Intent mainIntent = getIntent();
        String action = prefs.getString("action","");
        if (action.equals("")) {//다른 Activity를 이용하지 않고 메인화면을 진입한경우
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//13.0버전이상에서는 전부 알림권한을 체크해야한다.
                // areNotificationsEnabled is false both when POST_NOTIFICATIONS is not granted and
                // when the user has turned notifications off.
                if(NotificationManagerCompat.from(this).areNotificationsEnabled()){
                    startBatteryService();
                }else{
                    showNotificationDialog();
                }
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Below 33 the service runs without a grant; the dialog only points to the settings.
                showNotificationSettingsDialog();
                startBatteryService();
            }else{
                startBatteryService();
            }

        } else if (action.equals("fulled")) {

            // In the fulled, dangerAlert and tts branches the battery service is not started; only
            // the default empty action starts it. Any other stored value neither starts the
            // service nor forwards anywhere.
            handleAction(mainIntent,action);

        } else if (action.equals("dangerAlert")){
            handleAction(mainIntent,action);
        }else if (action.equals("tts")) {
            handleAction(mainIntent,action);
        }
        registerBatteryReceiver();

        // Database setup failures are swallowed so the main screen still opens without a charge
        // log.
        try{
            initChargeLogDb();
        } catch(Exception e) {}


    }


    /**
     * Teardown order: the ads are destroyed and the receiver is unregistered before the volume and
     * vibration are restored and cleanup clears the stored action and broadcasts the stop-music
     * intent.
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (exitAdView != null) {
            exitAdView.destroy();
        }
        if(receiverRegistered){
            unregisterReceiver(batteryReceiver);
        }

        restoreVolume();
        cancelVibrator();
        cleanup();
        super.onDestroy();
    }
    /**
     * The action comes from prefs rather than from the new intent, while the ratio, sType and
     * batteryhs extras come from the new intent. getIntent still returns the original launch
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String action = prefs.getString("action","");
        handleAction(intent,action);
    }
    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (exitAdView != null) {
            exitAdView.pause();
        }
        new Handler().postDelayed(new Runnable(){
            public void run(){

            }
            // delay 0.5 second.
        }, 500);
    }

    /**
     * Clearing the stored action here means a "fulled" or "tts" value acts on the launch and new
     * intents only while this instance lives.
     */
    private void cleanup() {
        clearPrefs();
        sendStopMusicBroadcast();
    }

    /**
     * Routes permission results by request code. A denied media-audio or notification result goes
     * back through requestStoragePermission or requestNotificationPermission, which pick a
     * settings dialog. A denied storage result on older APIs shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode){
            case -1:{
                break;
            }
            case REQUEST_CODE_AUTH_28:{//28
                if(grantResults.length> 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    proceedToMusic();
                }else{
                    Toast.makeText(this, R.string.info_auth_text, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case REQUEST_CODE_AUTH_11:{//9버전 이하
                // Indexes 0 and 1 follow the read-then-write order of the REQUEST_CODE_AUTH_11
                // request in showStoragePermissionDialog, and both must be granted.
                if(grantResults.length> 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED && grantResults[1]== PackageManager.PERMISSION_GRANTED){
                    proceedToMusic();
                }else{
                    Toast.makeText(this, R.string.info_auth_text, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case REQUEST_CODE_AUTH_33:{//33버전 이상
                if(grantResults.length> 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    proceedToMusic();
                }else{
                    requestStoragePermission();
                }
                break;
            }
            case RC_NOTIFICATION:{//13버전 이상에서만 사용한다.
                if(grantResults.length> 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    startBatteryService();
                }else{
                    requestNotificationPermission();
                }
                break;
            }
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }

        }

    }
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (exitAdView != null) {
            exitAdView.resume();
        }
    }
    /**
     * MobileAds.initialize runs on a new thread so it does not block onCreate. The banner load is
     * posted to the container so it runs after the layout pass, when getAdSize can read a real
     * width. It does not wait for initialization, and any exception here is swallowed.
     */
    public void loadAds(){
        try{

            new Thread(() -> {
                initMobileAds();
            }).start();
            adContainer = findViewById(R.id.ad_view_container);
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });

        }catch(Exception e){}
    }
    /**
     * Runs requestConsent on every call, then starts the battery service only if it is not already
     * running, as a foreground service on API 26+. If the service is running or the start throws,
     * the method returns before the alarm is scheduled; otherwise scheduleAlarm runs about 1000 ms
     * later on the main thread's Handler.
     */
    private void startBatteryService(){
        try {
            requestConsent();
            Intent i = new Intent(this, SimpleBatteryManageService.class);
            if (isBatteryServiceRunning()) {
                return;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.startForegroundService(i);
                } else {
                    startService(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            scheduleAlarm();
                        }
                    }, 1000);
        } catch (Exception e) {
        }
    }
    /**
     * Builds the PendingIntent with the fixed request code 2018 and FLAG_UPDATE_CURRENT, so each
     * call targets the same PendingIntent and replaces the alarm set earlier. API 31+ requires
     * FLAG_IMMUTABLE or FLAG_MUTABLE.
     */
    private void scheduleAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, SimpleAlarmReceiver.class);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, 2018, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 2018, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        try {
            // 60 * 60 * 1000 = 3,600,000 ms, so an exact alarm fires one hour after now.
            long intervalMillis = 60 * 60 * 1000L;
            long currentTimeMillis = System.currentTimeMillis();
            long triggerAtMillis = currentTimeMillis + intervalMillis;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmMgr.canScheduleExactAlarms()) {
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                } else {
                    long windowInterval = 2 * 60 * 60 * 1000L;
                    alarmMgr.setWindow(AlarmManager.RTC_WAKEUP, currentTimeMillis, windowInterval, pendingIntent);
                }
            } else {
                // Picks the most precise one-shot call available: setExactAndAllowWhileIdle from
                // API 23, which can also fire in idle mode; setExact from API 21; plain set before
                // that.
                if (alarmMgr != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    } else {
                        alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFixPage(){
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/187")));
        }catch(ActivityNotFoundException e){
            Toast.makeText(this.getApplicationContext(), "Sorry. This device is not supported.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Tries the store app's market scheme first and falls back to the web listing when no store
     * app handles it. FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, which is why the flags
     * depend on the version. NO_HISTORY keeps the store page out of this app's back stack.
     */
    private void openStoreListing(){
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            try{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }catch(ActivityNotFoundException e1) {
                Toast.makeText(this.getApplicationContext(), "Sorry. This device is not supported.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Reached from onCreate only on API 28 to 32, and only when notifications are off. The single
     * confirm button opens the app's notification settings; on those API levels the API 26+ branch
     * with EXTRA_APP_PACKAGE is the one that runs.
     */
    private void showNotificationSettingsDialog(){
        if(!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()){
            try{
                if(!isFinishing()){
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.simple_dialog_confirm);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView txtmessage = dialog.findViewById(R.id.txtContent);
                    txtmessage.setText(getResources().getString(R.string.cont_45));
                    Button bunConfirm = dialog.findViewById(R.id.buttonConfirm);
                    bunConfirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(v.getId()==R.id.buttonConfirm){
                                if(!isFinishing()){
                                    if(dialog !=null){
                                        if(dialog.isShowing()){
                                            dialog.dismiss();
                                            // open the notification settings screen for this app
                                            Intent intent = new Intent();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                                intent.putExtra("app_package", getPackageName());
                                                intent.putExtra("app_uid", getApplicationInfo().uid);
                                            } else {
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setData(Uri.parse("package:" + getPackageName()));
                                            }
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    if(!isFinishing()){
                        if(!dialog.isShowing()){
                            dialog.show();
                        }
                    }
                }
            }catch(Exception e){

            }
        }
    }
    /**
     * Every path to the music screen runs through the interstitial flow; showInterstitialAd and
     * its load callbacks call openMusicActivity.
     */
    private void proceedToMusic(){
        showInterstitialAd();
    }
    /**
     * The "parentview" extra tells the music screen it was opened from the main screen.
     */
    private void openMusicActivity(){
        Intent intent = new Intent(getApplicationContext(), SimpleMusicActivity.class);
        intent.putExtra("parentview", "MAIN");
        startActivity(intent);
    }
    /**
     * Below API 23, permissions are granted at install time, so the runtime check is skipped.
     */
    private void checkPermissions() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            proceedToMusic();
        }else {
            checkStoragePermission();
        }
    }

    /**
     * Forwards the stored action with the intent's ratio, which defaults to 0, and its sType,
     * which may be null; CLEAR_TOP with SINGLE_TOP reuses a status screen already on top.
     */
    private void openBatteryStatus(Intent mainIntent,String action){
        int ratio = mainIntent.getIntExtra("ratio", 0);
        String stype = mainIntent.getStringExtra("sType");
        Intent batterystatus = new Intent(getApplicationContext(), SimpleBatteryStatusActivity.class);
        batterystatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        batterystatus.putExtra("action", action);
        batterystatus.putExtra("ratio", ratio);
        batterystatus.putExtra("sType",stype);
        startActivity(batterystatus);
    }


    /**
     * Starts an asynchronous consent-info update whose success callback only loads the consent
     * form. canRequestAds is read right after the update is started, so it reflects consent stored
     * earlier. On a first run with no stored consent, initAds is not reached from here.
     */
    private void requestConsent() {
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    loadConsentForm();
                },
                requestConsentError -> logConsentRequestError(requestConsentError));

        if (consentInformation.canRequestAds()){
            initAds();
        }
    }

    private static void logConsentRequestError(FormError requestConsentError) {
        Log.w("TAG", "요청실패------>"+String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
    }

    /**
     * Shows the consent form only when the consent SDK reports one is required; the callback gets
     * an error or null.
     */
    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(SimpleMainActivity.this, loadAndShowError -> logConsentError(loadAndShowError));
    }

    /**
     * A null error means the form was shown or was not needed, so nothing is logged.
     */
    private static void logConsentError(FormError loadAndShowError) {
        if (loadAndShowError != null) {
            Log.w("TAG", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
        }
    }

    /**
     * Assigned on each requestConsent call from the consent SDK.
     */
    private ConsentInformation consentInformation;
}
