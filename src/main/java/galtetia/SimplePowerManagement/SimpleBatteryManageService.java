/*
 * Keeps a foreground status-bar notification that shows battery percent, temperature and voltage,
 * and registers a receiver for battery, power, headset and stop broadcasts each time the service
 * is started. Each battery broadcast goes through readBatteryExtras first, which fills the shared
 * fields (plugType, batteryStatus, batteryPercent, temperature, voltage); the handlers and
 * updateNotification read those fields afterwards. When charging reaches 100 percent or the target
 * level stored in the "PM_PREF_SIMPLE" preferences, it marks the alarm state and plays a sound,
 * vibrates or both, until stopMusic ends them. Unplugging writes a charge row to a local database
 * and clears the alarm state. While discharging, levels 20, 15, 10, 7, 5 and 2 each trigger a
 * notification and spoken warning once, guarded by per-level preference flags that resetTtsFlags
 * clears as the level climbs back.
 */
package galtetia.SimplePowerManagement;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import app.util.ChargeHistoryDao;
import app.util.DateUtil;
import app.util.PrefsActivity;
import app.util.StorageUtil;
import util.StringUtil;
import app.util.TtsHelper;
import app.player.SettingsWriter;
import app.player.TimingConfig;

/**
 * A started-only service: all work is driven by the broadcasts delivered to batteryReceiver and by
 * onStartCommand, and every handler runs on the thread that delivers those broadcasts.
 */
public class SimpleBatteryManageService extends Service {
    /**
     * Reassigned in updateNotification and in onDestroy; onDestroy uses it to cancel the
     * notification posted under notificationId.
     */
    public NotificationManager notificationManager;
    /**
     * Used for the plain notification posted on releases before API 26 and for the cancel in
     * onDestroy; the foreground branches of updateNotification post under id 2010 instead.
     */
    private static int notificationId = 1002;
    /**
     * Rebuilt from a layout on every updateNotification call, so no text or visibility set on an
     * earlier call carries over.
     */
    RemoteViews notificationView;
    /**
     * Set from the context of each received broadcast; onDestroy reads it to reach the
     * notification service.
     */
    Context context;
    /**
     * Written by readBatteryExtras on every battery broadcast that reports a battery present;
     * batteryPercent is the level scaled to 0..100. checkBatteryLevel declares locals with the
     * same names as batteryLevel and batteryStatus, so it never touches these fields.
     */
    int plugType, batteryStatus, batteryScale, batteryLevel, batteryPercent, batteryHealth, temperature;
    /**
     * Holds volts after readBatteryExtras divides the millivolt extra by 1000; a missing extra
     * leaves it at -1, which is not divided.
     */
    double voltage;
    Vibrator vibrator;
    SharedPreferences prefs;
    /**
     * Null whenever no alarm sound is loaded; releasePlayer returns it to null and positionTracker
     * stops polling once it is null.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Obtained only in applySilentMode outside the silent window; restoreVolumeLevel does nothing
     * while it is still null.
     */
    AudioManager audioManager = null;
    Uri alarmUri = null;
    /**
     * Last known playback position in milliseconds, polled by positionTracker and drawn as
     * notification progress on API 33+; stopMusic resets it to 0.
     */
    int playbackPosition = 0;
    /**
     * Progress maximum for the notification; keeps 300 until a player reports its real length in
     * milliseconds.
     */
    int duration = 300;
    /**
     * The music-stream volume captured just before applySilentMode applies the nVolume preference,
     * so restoreVolumeLevel can put it back when the alarm is stopped.
     */
    private static int savedVolume;
    /**
     * Computed by applySilentMode just before an alert; while true, playAlarmSound plays nothing
     * and handleFulledAlert skips vibration.
     */
    private boolean silentMode = false;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * service, which for a service is the main thread.
     */
    Handler handler = new Handler();
    /**
     * Reposts itself every 500 ms after its first run; removeCallbacks in stopMusic or onDestroy,
     * or a null player, ends the loop.
     */
    private Runnable positionTracker = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop by itself once releasePlayer has nulled
            // the player.
            if (mediaPlayer == null) return;

            // Reading only while playing keeps the last position while the player is paused or
            // between loop restarts.
            if (mediaPlayer.isPlaying()) {
                playbackPosition = mediaPlayer.getCurrentPosition();
            }
            handler.postDelayed(this, 500); // 0.5초마다 위치 확인
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; any bind request throws, so clients can only start this
        // service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // Battery Status Change Broadcast Receiver
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Kept so onDestroy has a context for the notification service; it is overwritten on
            // every broadcast.
            context = ctx;
            // A null action makes the equals calls below throw, and the catch at the end of this
            // method swallows it, so such a broadcast is ignored.
            String action = intent.getAction();

            try {
                if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // The battery-changed broadcast is sticky, so registering the receiver
                    // delivers the current state at once, which fills the battery fields right
                    // after each start.
                    handleBatteryChanged(ctx, intent);
                } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                    // If this intent carries no EXTRA_PRESENT, readBatteryExtras returns early and
                    // batteryPercent keeps the value from the latest battery-changed broadcast,
                    // which is what gets stored below.
                    handlePowerConnected(ctx, intent);
                    SharedPreferences.Editor editor = ctx.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE).edit();
                    // Start time of this charging session, paired with the start percent below;
                    // both are written in one commit.
                    editor.putString("logStartDt", DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
                    editor.putString("logStartRate", String.valueOf(batteryPercent));
                    // commit writes synchronously before returning, so a reader opening the
                    // preferences right after sees both values.
                    editor.commit();

                } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    // The charge log lives in a database file under the app's files directory;
                    // each unplug appends one row.
                    SQLiteDatabase db = ctx.openOrCreateDatabase(ctx.getFilesDir().getPath() + "/batteryChargeLog.db", MODE_PRIVATE, null);
                    if (db != null) {
                        // Only a percent above 99, which is exactly 100, counts as a full charge:
                        // unplugging at 100 stores FU, at 99 stores NO.
                        String status = batteryPercent > 99 ? "FU" : "NO";
                        // Table creation runs on this handle ahead of the insert, so the first
                        // unplug has a table to write to.
                        ChargeHistoryDao.createChargeTable(db);
                        // The percent is stored as text, with CHARGE as the row type and FU or NO
                        // as its status.
                        ChargeHistoryDao.insertCharge(db, ctx, String.valueOf(batteryPercent), "CHARGE", status);

                    }
                    db.close();

                    ctx.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
                    // Unplugging resets the alarm flags so the next charging session can raise the
                    // full-charge alert again.
                    clearAlarmState();
                }

                // Checked separately from the chain above, so a stop broadcast stops the alarm
                // sound and vibration whatever else happened.
                if ("sampledev.SimplePowerManagement.STOP_MUSIC".equals(action)) {
                    stopMusic();
                }

                // The state extra is 0 for unplugged and 1 for plugged; a missing extra reads as
                // -1 and matches neither case, leaving nHeadSetPlug unchanged.
                if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0: {
                            // Headset is unplugged
                            SharedPreferences prf = ctx.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edt = prf.edit();
                            edt.putBoolean("nHeadSetPlug", false);
                            edt.commit();

                        }
                        break;
                        case 1: {
                            // Headset is plugged
                            SharedPreferences prf = ctx.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edt = prf.edit();
                            edt.putBoolean("nHeadSetPlug", true);
                            edt.commit();
                        }
                        break;

                    }
                }


                // Runs for every action, not just battery changes; intents without battery extras
                // fall back to an unknown status and a level of 0, so nothing is announced for
                // them.
                checkBatteryLevel(ctx, intent);


            } catch (Exception e) {
                // Any failure in a handler is printed and dropped, so the receiver stays
                // registered and the next broadcast is processed normally.
                e.printStackTrace();

            }

        }


    };

    /**
     * Writes the action name and an integer under the given key in one commit, so both values
     * change together; announceLowBattery writes sType in a separate commit afterwards.
     */
    private void saveActionPref(String action, String ratioKey, int ratio) {
        SharedPreferences prf = getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
        SharedPreferences.Editor actEt = prf.edit();
        actEt.putString("action", action);
        actEt.putInt(ratioKey, ratio);
        actEt.commit();
    }

    /**
     * Hands "0" to SettingsWriter for the nIsAlarm and isBtn keys, the same key names
     * handleBatteryChanged and handlePowerConnected read to skip a repeat alert and
     * updateNotification reads to show the stop button.
     */
    private void clearAlarmState() {
        new SettingsWriter(getApplicationContext(), "nIsAlarm").execute("0");
        new SettingsWriter(getApplicationContext(), "isBtn").execute("0");
    }

    /**
     * Hands "1" to SettingsWriter for both keys; both callers invoke it right before
     * handleFullyCharged, so a later broadcast finds nIsAlarm set and does not alert again.
     */
    private void setAlarmState(SharedPreferences pref) {

        new SettingsWriter(getApplicationContext(), "nIsAlarm").execute("1");
        new SettingsWriter(getApplicationContext(), "isBtn").execute("1");
    }

    /**
     * Decides whether now falls in the quiet window from nStartTime to nEndTime (default 23:00 to
     * 08:00) and sets silentMode; outside the window, or with nSilentMode off, it saves the music
     * volume and applies nVolume.
     */
    private void applySilentMode() {
        SharedPreferences pref = getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
        if (pref.getBoolean("nSilentMode", false)) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // Minutes since midnight, 0..1439; 07:30 becomes 450.
            int nowTimeToInt = calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 + calendar.get(java.util.Calendar.MINUTE);
            String start = pref.getString("nStartTime", "23:00");
            String end = pref.getString("nEndTime", "08:00");
            // Times are expected as H:MM; a value without a colon makes the index [1] access
            // throw, which propagates up to the receiver's catch.
            String[] t_start = start.split(":");
            String[] t_end = end.split(":");
            // Example: the defaults give 23*60 = 1380 for the start and 8*60 = 480 for the end.
            int startToInt = Integer.parseInt(t_start[0]) * 60 + Integer.parseInt(t_start[1]);
            int endToInt = Integer.parseInt(t_end[0]) * 60 + Integer.parseInt(t_end[1]);
            int startHourToInt = Integer.parseInt(t_start[0]);
            int endHourToInt = Integer.parseInt(t_end[0]);
            // A start after the end means the window wraps midnight: with 1380 and 480, 23:30
            // (1410) and 07:00 (420) are silent but 12:00 (720) is not. A start before the end,
            // such as 13:00 to 15:00, is silent only between them inclusive. Equal start and end
            // match neither branch, so silentMode is false.
            if ((startToInt > endToInt && ((startToInt <= nowTimeToInt && nowTimeToInt <= 1440) || nowTimeToInt <= endToInt)) || (startToInt < endToInt && startToInt <= nowTimeToInt && nowTimeToInt <= endToInt)) {
                silentMode = true;
            } else {
                silentMode = false;

                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The current volume is captured before it is overwritten, so stopMusic can
                // restore it through restoreVolumeLevel.
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int realVolume = pref.getInt("nVolume", 5);
                // nVolume defaults to 5 on the music stream; FLAG_PLAY_SOUND makes the system play
                // its volume-change tone.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realVolume, AudioManager.FLAG_PLAY_SOUND);

            }

        } else {
            silentMode = false;
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Same save-then-apply as the non-silent path above, used when the quiet window is
            // turned off.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int realVolume = pref.getInt("nVolume", 5);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Plays the full-charge sound on a loop: a chosen media item from the asp preference if it
     * still resolves to rows, otherwise the bundled raw resource; nothing plays while silentMode
     * is true.
     */
    private void playAlarmSound(Context ctx) {

        String path = prefs.getString("asp", "");
        if (!StringUtil.isEmpty(path)) alarmUri = Uri.parse("content://media" + path);

        final String finalPath = path;
        try {
            // Freeing any earlier player first means a repeated full-charge alert replaces the
            // sound rather than layering a second loop.
            releasePlayer();
            // In the quiet window nothing is loaded, so mediaPlayer stays null after the release
            // above.
            if (!silentMode) {
                // StorageUtil.hasRows checks the URI before use, so a removed media item falls
                // back to the bundled sound.
                if (!StringUtil.isEmpty(finalPath) && StorageUtil.hasRows(ctx, alarmUri)) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(ctx, alarmUri);
                    // Synchronous prepare; an unreadable source throws IOException, which the
                    // catch below prints.
                    mediaPlayer.prepare();

                } else {
                    // MediaPlayer.create returns an already prepared player, or null if creation
                    // fails, which the null check below handles.
                    mediaPlayer = MediaPlayer.create(ctx, R.raw.frog_hongnanpa);
                }
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {

                    // Length in milliseconds, later used as the notification's progress maximum.
                    duration = mediaPlayer.getDuration();

                    mediaPlayer.start();

                    // The first position poll comes 800 ms after start; positionTracker then
                    // repeats every 500 ms.
                    handler.postDelayed(positionTracker, 800L);
                }

                // Both branches restart the same player from the beginning, so the sound repeats
                // until stopMusic or onDestroy releases it.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        if (!StringUtil.isEmpty(finalPath) && StorageUtil.hasRows(ctx, alarmUri)) {
                            if(player != null) player.start();
                        }
                        else{
                            if(player != null) player.start();
                        }
                    }
                });
                // Returning false tells MediaPlayer the error was not handled, so it also calls
                // the completion listener, which tries to start the player again.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        Toast.makeText(getBaseContext(), "music play error", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
            } 

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles cable insertion. If an alert is already active it does nothing. With cableOff
     * disabled it alerts at once when the percent already equals the target, otherwise it opens
     * the plug-in screen. With cableOff enabled and cableOn enabled it only opens the main screen
     * when the percent differs from the target.
     */
    private void handlePowerConnected(Context ctx, Intent intent) {
        try {
            // Refreshes the shared battery fields; without EXTRA_PRESENT on this intent they keep
            // the last battery-changed values.
            readBatteryExtras(ctx, intent);

            SharedPreferences pref = ctx.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
            boolean pIsAlarm = pref.getBoolean("nIsAlarm", false);

            boolean nCableOff = pref.getBoolean("cableOff", true);
            boolean nCableOn = pref.getBoolean("cableOn", false);
            // Target charge level, 100 unless the user chose another; it is compared for exact
            // equality with batteryPercent.
            int ratio = pref.getInt("nBatteryLevel", 100);


            // An active alarm state means this charge was already announced, so plugging in again
            // adds nothing.
            if (pIsAlarm) return;

            if (!nCableOff) {
                // Example: with a target of 80, plugging in at 80 raises the full-charge alert at
                // once; plugging in at 45 shows the plug-in notification or screen instead.
                if (batteryPercent == ratio) {
                    setAlarmState(pref);
                    handleFullyCharged(ctx, intent);
                } else {
                    // Milliseconds modulo 10000 gives an id from 0 to 9999, used both as the
                    // notification id and as the PendingIntent request code, so separate alerts
                    // get separate PendingIntents; a clock ending in ...123456 gives 3456.
                    int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
                    int apiVersion = Build.VERSION.SDK_INT;
                    // From API 29 the screen is reached through a tappable notification; Android
                    // 10 and later restrict activity starts from the background.
                    if (apiVersion > Build.VERSION_CODES.P) {
                        String CHANNEL_ID = "channel-plugin";
                        String CHANNEL_NAME = "If you turn off notifications, the app will not work.";
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                        Intent activityIntent = new Intent(ctx, SimplePluginActivity.class);
                        activityIntent.putExtra("action", "start");
                        // The plug-in screen receives the current percent and the notification id,
                        // so it can show the level and dismiss this notification.
                        activityIntent.putExtra("ratio", batteryPercent);
                        activityIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = null;
                        // API 31 and later require every PendingIntent to declare its mutability,
                        // so FLAG_IMMUTABLE is added there.
                        if (apiVersion >= Build.VERSION_CODES.S)//API31
                            pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        else
                            pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        //notification 생성
                        Notification notification = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                                .setContentText(ctx.getResources().getString(R.string.info_contents_txt_3))
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                                .setSmallIcon(R.drawable.ic_filter_vintage_white_24dp)
                                .setContentIntent(pendingIntent)
                                .build();
                        NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
                        // The channel is created before notifying; creating an existing channel
                        // again with the same values does nothing.
                        nm.createNotificationChannel(channel);
                        nm.notify(NOTIFICATION_ID, notification);
                        Log.e("TAG", "#############  called notificationManager.notify()");
                    } else {


                        Intent activityIntent = new Intent(ctx, SimplePluginActivity.class);
                        activityIntent.putExtra("action", "start");
                        activityIntent.putExtra("ratio", batteryPercent);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Before API 29 the screen is started directly; FLAG_ACTIVITY_NEW_TASK is
                        // required when starting an activity from a non-activity context.
                        ctx.startActivity(activityIntent);
                    }
                }
            } else {

                // cableOn only matters while cableOff is enabled; it sends the user to the main
                // screen when the charge has not yet reached the target.
                if (nCableOn) {
                    if (batteryPercent != ratio) {
                        int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
                        int apiVersion = Build.VERSION.SDK_INT;
                        if (apiVersion > Build.VERSION_CODES.P) {


                            Intent activityIntent = new Intent(ctx, SimpleMainActivity.class);
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Passed so the main screen can dismiss the notification that opened
                            // it.
                            activityIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
                            PendingIntent pendingIntent = null;

                            if (apiVersion >= Build.VERSION_CODES.S)//API31
                                pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            else
                                pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            String CHANNEL_ID = "channel-plugin";
                            String CHANNEL_NAME = "If you turn off notifications, the app will not work.";
                            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

                            //notification 생성
                            Notification notification = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                                    .setContentText(ctx.getResources().getString(R.string.info_contents_txt_3))
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                                    .setSmallIcon(R.drawable.ic_filter_vintage_white_24dp)
                                    .setContentIntent(pendingIntent)
                                    .build();
                            NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
                            nm.createNotificationChannel(channel);
                            // The notify runs one second later on a Handler bound to the current
                            // looper, which is the main thread for this receiver; nm and
                            // notification are captured as effectively final locals.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nm.notify(NOTIFICATION_ID, notification);
                                }
                            }, 1000);
                        } else {
                            Intent activityIntent = new Intent(ctx, SimpleMainActivity.class);
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(activityIntent);
                        }
                    }

                }

            }
        } catch (Exception e) {


        }
    }

    /**
     * Logs a CAUTION row with the localized warning and a status code (OH, OV or CO), records the
     * danger action in preferences, then notifies the user three seconds later on API 29+ or opens
     * the main screen directly on older releases.
     */
    private void showDangerAlert(Context ctx, int health) {
        String cont = "";
        String status = "";

        // readBatteryExtras calls this for every broadcast that reports one of the three danger
        // states, so each such broadcast adds a row and a notification.
        SQLiteDatabase db = ctx.openOrCreateDatabase(ctx.getFilesDir().getPath() + "/batteryChargeLog.db", MODE_PRIVATE, null);
        if (db != null) {


            // Only the three health values below produce text; any other value would leave cont
            // and status empty, and readBatteryExtras passes only those three.
            if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                cont = ctx.getResources().getString(R.string.content_txt_64);
                status = "OH";
            } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                cont = ctx.getResources().getString(R.string.content_txt_65);
                status = "OV";
            } else if (health == BatteryManager.BATTERY_HEALTH_COLD) {
                cont = ctx.getResources().getString(R.string.content_txt_66);
                status = "CO";
            }

            ChargeHistoryDao.createChargeTable(db);
            // The row stores the warning text itself instead of a percent, with CAUTION as its
            // type.
            ChargeHistoryDao.insertCharge(db, ctx, cont, "CAUTION", status);
        }
        db.close();

        // The main screen routes on the saved action.
        saveActionPref("dangerAlert", "batteryhs", health);
        // The API level decides between a delayed notification and an immediate activity start.
        int apiVersion = Build.VERSION.SDK_INT;

        if (apiVersion > Build.VERSION_CODES.P) {
            // Same 0..9999 id scheme as in handlePowerConnected, shared by the notification and
            // its PendingIntent.
            int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
            String CHANNEL_ID = "simple-channel-danger-alert";
            String CHANNEL_NAME = "If you turn off notifications, the app will not work.";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            Intent activityIntent = new Intent(ctx, SimpleMainActivity.class);
            activityIntent.putExtra("action", "dangerAlert");
            // The main screen gets the raw health constant, the same value saveActionPref stored
            // under batteryhs.
            activityIntent.putExtra("batteryhs", health);
            activityIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = null;

            if (apiVersion >= Build.VERSION_CODES.S)//API31
                pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //notification 생성
            Notification notification = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                    .setContentText(ctx.getResources().getString(R.string.content_txt_67) + " | " + cont)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
            // The Timer runs the notify once after three seconds on its own thread; cancel inside
            // the task then ends that thread so one Timer is not left alive per alert.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    nm.notify(NOTIFICATION_ID, notification);
                    timer.cancel();
                }
            }, 3000);
        } else {
            // Before API 29 the main screen opens immediately, with no delay and no notification.
            Intent activityIntent = new Intent(ctx, SimpleMainActivity.class);
            activityIntent.putExtra("action", "dangerAlert");
            activityIntent.putExtra("batteryhs", health);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(activityIntent);

        }
    }

    /**
     * Records the fulled action, starts the sound or vibration through handleFulledAlert, and on
     * API 29+ also starts the main screen directly; on older releases no screen is started here.
     */
    private void handleFullyCharged(Context context, Intent intent) {
        // This intent is never started; it only carries the fulled action extra that
        // handleFulledAlert checks.
        Intent activityIntent = new Intent(context, SimpleMainActivity.class);
        activityIntent.putExtra("ratio", batteryPercent);
        activityIntent.putExtra("action", "fulled");

        // The percent is stored under ratio together with the fulled action, so the main screen
        // can show the level the alert fired at.
        saveActionPref("fulled", "ratio", batteryPercent);
        handleFulledAlert(context, activityIntent);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Intent activityIntentNew = new Intent(context, SimpleMainActivity.class);
            activityIntentNew.putExtra("ratio", batteryPercent);
            activityIntentNew.putExtra("action", "fulled");
            activityIntentNew.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntentNew);
        }
    }


    /**
     * Announces a low-battery level at most once per level: the (type, level) pair must match one
     * of six thresholds, its enabling preference must be on, and its flag must still be 0. On API
     * 29+ it posts a notification and speaks a warning; on older releases it opens the main
     * screen.
     */
    private void announceLowBattery(Context ctx, String type, int level) {

        SharedPreferences pref = ctx.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
        boolean isLowMode = pref.getBoolean("nTTSModeLowBattery", false);
        boolean isVeryMode = pref.getBoolean("nTTSModeVeryLowBattery", false);
        boolean isVeryVeryMode = pref.getBoolean("nTTSModeVeryVeryLowBattery", false);

        String sType = "";

        boolean isCall = false;
        // Flag keys per threshold: 20 uses nTtsModeInt4, 15 nTtsModeInt3, 10 nTtsModeInt2, 7
        // nTtsModeInt1, 5 nTtsModeInt5 and 2 nTtsModeInt6. Example: at level 20 with LOW
        // announcements on and nTtsModeInt4 at 0, the flag becomes 1 and the warning fires; later
        // broadcasts at 20 find it non-zero and do nothing.
        if ("LOW".equals(type) && level == 20 && isLowMode && pref.getInt("nTtsModeInt4", 0) == 0) {
            putIntPref(pref, "nTtsModeInt4", 1);
            sType = "LOW";
            isCall = true;
        } else if ("LOW".equals(type) && level == 15 && isLowMode && pref.getInt("nTtsModeInt3", 0) == 0) {
            putIntPref(pref, "nTtsModeInt3", 1);
            sType = "LOW";
            isCall = true;
        } else if ("VERY_LOW".equals(type) && level == 10 && isVeryMode && pref.getInt("nTtsModeInt2", 0) == 0) {
            putIntPref(pref, "nTtsModeInt2", 1);
            sType = "VERY_LOW";
            isCall = true;
        } else if ("VERY_LOW".equals(type) && level == 7 && isVeryMode && pref.getInt("nTtsModeInt1", 0) == 0) {
            putIntPref(pref, "nTtsModeInt1", 1);
            sType = "VERY_LOW";
            isCall = true;
        } else if ("VERY_VERY_LOW".equals(type) && level == 5 && isVeryVeryMode && pref.getInt("nTtsModeInt5", 0) == 0) {
            putIntPref(pref, "nTtsModeInt5", 1);
            sType = "VERY_VERY_LOW";
            isCall = true;
        } else if ("VERY_VERY_LOW".equals(type) && level == 2 && isVeryVeryMode && pref.getInt("nTtsModeInt6", 0) == 0) {
            putIntPref(pref, "nTtsModeInt6", 1);
            sType = "VERY_VERY_LOW";
            isCall = true;
        }
        // Nothing below runs unless a threshold flag moved from 0 to set in this call.
        if (isCall) {
            // The main screen routes on the saved action, and the status screen reads ratio and
            // sType from the preferences.
            saveActionPref("tts", "ratio", level);
            // sType goes in its own commit after saveActionPref, so for a brief moment the
            // preferences hold the new action with the previous sType.
            pref.edit().putString("sType", sType).commit();
            int apiVersion = Build.VERSION.SDK_INT;

            if (apiVersion > Build.VERSION_CODES.P) {
                // Same 0..9999 id scheme, shared by the notification and its PendingIntent request
                // code.
                int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
                String CHANNEL_ID = "channel-battery-low";
                String CHANNEL_NAME = "If you turn off notifications, the app will not work.";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                Intent activityIntent = new Intent(ctx, SimpleMainActivity.class);
                activityIntent.putExtra("ratio", level);
                activityIntent.putExtra("action", "tts");
                activityIntent.putExtra("sType", sType);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
                PendingIntent pendingIntent = null;
                if (apiVersion >= Build.VERSION_CODES.S)//API31
                    pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                else
                    pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                //notification 생성
                Notification notification1 = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                        .setContentText(ctx.getResources().getString(R.string.content_txt_25))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.ic_filter_vintage_white_24dp)
                        .setContentIntent(pendingIntent)
                        .build();
                NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
                nm.createNotificationChannel(channel);
                // The notification is posted before the speech starts, so a failure in the speech
                // block below cannot stop it.
                nm.notify(NOTIFICATION_ID, notification1);


                // A new speech helper is built for each announcement; any exception from it or
                // from speak is dropped by the empty catch below.
                TtsHelper tts = new TtsHelper(ctx);
                try {
                    if (sType.equals("VERY_VERY_LOW")) {
                        // Overwrites the flag with the level itself (2 or 5); that value is still
                        // non-zero, so the level stays marked as announced until resetTtsFlags
                        // sets it back to 0.
                        if (level == 2) saveIntPref("nTtsModeInt6", level);
                        else if (level == 5) saveIntPref("nTtsModeInt5", level);
                        // VERY_VERY_LOW and VERY_LOW speak the same content_txt_26 text; LOW below
                        // speaks content_txt_25, the same text the notification shows.
                        tts.speak(getResources().getString(R.string.content_txt_26));
                    } else if (sType.equals("VERY_LOW")) {
                        if (level == 7) saveIntPref("nTtsModeInt1", level);
                        else if (level == 10) saveIntPref("nTtsModeInt2", level);
                        tts.speak(getResources().getString(R.string.content_txt_26));
                    } else if (sType.equals("LOW")) {
                        if (level == 15) saveIntPref("nTtsModeInt3", level);
                        else if (level == 20) saveIntPref("nTtsModeInt4", level);
                        tts.speak(getResources().getString(R.string.content_txt_25));
                    }
                } catch (Exception e) {

                }

            } else {


                // Before API 29 the main screen opens with the level and type as extras, and no
                // speech is started here.
                Intent activityIntent = new Intent(ctx, SimpleMainActivity.class);
                activityIntent.putExtra("ratio", level);
                activityIntent.putExtra("action", "tts");
                activityIntent.putExtra("sType", sType);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(activityIntent);

            }
        }
    }


    /**
     * Routes exact discharge levels to announceLowBattery: 20 and 15 as LOW, 10 and 7 as VERY_LOW,
     * 5 and 2 as VERY_VERY_LOW. Any other level, or a charging, full or unknown status, does
     * nothing.
     */
    private void checkBatteryLevel(Context ctx, Intent intent) {

        // The raw EXTRA_LEVEL is used, not the scaled percent, so it equals the percent only when
        // EXTRA_SCALE is 100; a missing extra gives 0, which matches no case.
        int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);


        switch (batteryStatus) {
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
                // Only exact values match: a drop from 21 straight to 19 skips the 20 warning.
                switch (batteryLevel) {
                    case 10:
                    case 7: {
                        announceLowBattery(ctx, "VERY_LOW", batteryLevel);
                        break;
                    }
                    case 15:
                    case 20: {
                        announceLowBattery(ctx, "LOW", batteryLevel);
                        break;
                    }
                    case 5:
                    case 2: {
                        announceLowBattery(ctx, "VERY_VERY_LOW", batteryLevel);
                        break;
                    }


                }

                break;
            }


        }
    }

    /**
     * Copies the battery extras into the shared fields, derives batteryPercent and volts, resets
     * low-battery flags for the current level and raises danger alerts for bad health. When the
     * intent lacks EXTRA_PRESENT or reports false, it returns at once and every field keeps its
     * previous value.
     */
    private void readBatteryExtras(Context ctx, Intent intent) {
        boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

        if (!isPresent) {
            return;
        }

        // 0 means on battery; the handlers compare this with the AC, USB, dock and wireless plug
        // constants.
        plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Scale defaults to 100, so a missing extra keeps level and percent equal; a reported
        // scale of 0 would make the division below throw.
        batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The battery temperature extra is in tenths of a degree Celsius; -1 stands in when it is
        // missing, and updateNotification divides it by 10.
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

        // Integer division truncates: level 37 on a scale of 50 gives 74, and level 199 on a scale
        // of 200 gives 99, not 99.5.
        batteryPercent = batteryLevel * 100 / batteryScale;
        if (voltage > 0) {
            // Millivolts to volts, so 4123 becomes 4.123 and the notification later shows 4.1V.
            voltage = voltage / 1000;
        }
        // Passes the raw level, so low-battery flags are cleared on the same scale that
        // checkBatteryLevel compares against.
        resetTtsFlags(ctx, batteryLevel, batteryStatus);
        // Only overheat, over-voltage and cold raise an alert; good, dead, unknown and other
        // health values do not.
        if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            showDangerAlert(ctx, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        } else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            showDangerAlert(ctx, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE);
        } else if (batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
            showDangerAlert(ctx, BatteryManager.BATTERY_HEALTH_COLD);
        }
    }

    /**
     * Matches the stop action case-insensitively; a null intent, which START_STICKY delivers on a
     * restart, or a missing action is ignored.
     */
    private void handleStopMusicIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("sampledev.SimplePowerManagement.STOP_MUSIC")) {
                stopMusic();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // updateNotification reads prefs.
        prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);

        // From API 26 a started service must enter the foreground promptly, so a notification with
        // 0 placeholders is posted before any battery data arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            updateNotification(getApplicationContext(), 0, 0, 0);
        }

        // Obtained here because handleFulledAlert and cancelVibration use it without a null check.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    }

    /**
     * Runs on every start: refreshes the foreground notification, registers the receiver for
     * battery, power, headset and stop actions, and handles a stop request carried by the start
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= Build.VERSION_CODES.O) {
            // Repeated here because each startForegroundService call on API 26+ must be followed
            // by startForeground, even when the service already exists.
            updateNotification(getApplicationContext(), 0, 0, 0);
        }
        // Register battery receiver
        IntentFilter batteryFilter = new IntentFilter();

        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        batteryFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        batteryFilter.addAction("sampledev.SimplePowerManagement.STOP_MUSIC");

        // A repeated start replaces the earlier registration, so each broadcast is handled once.
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as on the first start; that case is caught and ignored.
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException notRegistered) {
        }
        // On API 33+ the receiver is registered as not exported, so the custom stop action cannot
        // come from other apps while system broadcasts still arrive.
        if (apiVersion >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(batteryReceiver, batteryFilter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(batteryReceiver, batteryFilter);
        // Handled after registration, so the stop action works both as a start intent and as a
        // broadcast.
        handleStopMusicIntent(intent);

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // A looping alarm, its position polling and the vibration end with the service.
            releasePlayer();
            handler.removeCallbacks(positionTracker);
            cancelVibration();
            // Without this the receiver would keep a reference to a destroyed service.
            unregisterReceiver(batteryReceiver);

            // Uses the context saved by the last broadcast; the catch below prints any failure,
            // and super.onDestroy still runs.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the pre-API 26 notification id; the foreground notification with id 2010
            // ends with the service itself.
            if (notificationManager != null) notificationManager.cancel(notificationId);
        } catch (IllegalArgumentException ex) {

        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onDestroy();
    }


    /**
     * Decides the alarm state on each battery-changed broadcast and then refreshes the status
     * notification. While plugged in or charging it alerts at 100 percent or at the target level,
     * and clears the state when the level moves off the target; while discharging or not charging
     * it clears any active state.
     */
    private void handleBatteryChanged(Context ctx, Intent intent) {
        // Extract Battery Level
        readBatteryExtras(ctx, intent);
        SharedPreferences pref = ctx.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);

        // Target level, 100 by default, compared with the percent for exact equality.
        int pLevel = pref.getInt("nBatteryLevel", 100);
        boolean pIsAlarm = pref.getBoolean("nIsAlarm", false);



        // Any plug type or a charging status counts as on power; a status of full with no plug
        // reported falls through to neither branch.
        if (plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_DOCK || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {

            if (!pIsAlarm) {
                // 100 percent always alerts when no alert is active, whatever the target.
                if (batteryPercent > 99 || (batteryStatus == BatteryManager.BATTERY_STATUS_FULL && batteryPercent > 99)) {
                    setAlarmState(pref);
                    handleFullyCharged(ctx, intent);
                } else {
                    // A target below 100 alerts only on an actual plug, a charging status and an
                    // exact match. Example: with target 80, a charging broadcast at 80 on USB
                    // alerts, while 79 or 81 goes to the clear branch below.
                    if ((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_DOCK || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) && batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && (batteryPercent == pLevel) && pLevel < 100) {
                        setAlarmState(pref);
                        handleFullyCharged(ctx, intent);
                    } else {
                        // A charge level that differs from the target clears the flags, so a
                        // target passed earlier can fire again when the level returns to it.
                        if ((batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) && (batteryPercent > pLevel || batteryPercent < pLevel)) {

                            clearAlarmState();

                        }
                    }

                }

            } else {
                // With an alert already active, moving one percent off the target while charging
                // clears it; example: alerted at 80, a broadcast at 81 clears the flags.
                if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    if ((batteryPercent > pLevel || batteryPercent < pLevel)) {

                        clearAlarmState();

                    }
                }

            }

        } else if ((batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) || (batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)) {
            // Running on battery ends any full-charge state so the next charging session can alert
            // again.
            if (pIsAlarm) {
                clearAlarmState();

            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The percent is never negative after readBatteryExtras, so both branches refresh the
            // notification alike.
            if (batteryPercent >= 0)
                updateNotification(ctx, batteryPercent, temperature, voltage);
        } else {
            updateNotification(ctx, batteryPercent, temperature, voltage);
        }
    }

    /**
     * Plays the full-charge alert when the intent's action extra is fulled: nAlertMode 0 plays
     * sound only, 1 vibrates only, and any other value does both. A vibration style outside 0..4
     * gives no vibration.
     */
    private void handleFulledAlert(Context ctx, Intent intent) {
        // Reloaded here so playAlarmSound and the reads below see the current preferences.
        prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        String action = intent.getStringExtra("action");
        if (action != null && action.equals("fulled")) {
            // Must run before silentMode is read below and before playAlarmSound, which both
            // depend on the value it sets.
            applySilentMode();
            int nAlertMode = prefs.getInt("nAlertMode", 0);
            if (nAlertMode == 0) {
                playAlarmSound(ctx);
            } else if (nAlertMode == 1) {
                if (!silentMode) {
                    int nVibrateVal = prefs.getInt("nVibrateVal", 0);
                    switch (nVibrateVal) {
                        case 0: {
                            // A repeat index of 0 loops the pattern from its first element until
                            // cancelVibration is called.
                            vibrator.vibrate(TimingConfig.risingPattern, 0);
                            break;
                        }
                        case 1: {
                            vibrator.vibrate(TimingConfig.doublePulsePattern, 0);
                            break;
                        }
                        case 2: {
                            vibrator.vibrate(TimingConfig.rhythmPattern(), 0);
                            break;
                        }
                        case 3: {
                            // Case 3 is one vibration of fixed length with no repeat, so it ends
                            // by itself.
                            vibrator.vibrate(TimingConfig.longVibrationMs);
                            break;
                        }
                        case 4: {
                            vibrator.vibrate(TimingConfig.buzzPattern(), 0);
                            break;
                        }


                    }
                }
            } else {
                // Sound and vibration both start; in the quiet window neither runs.
                playAlarmSound(ctx);
                if (!silentMode) {
                    int nVibrateVal = prefs.getInt("nVibrateVal", 0);
                    switch (nVibrateVal) {
                        case 0: {
                            // Same five vibration styles as the vibrate-only branch above, chosen
                            // by nVibrateVal.
                            vibrator.vibrate(TimingConfig.risingPattern, 0);
                            break;
                        }
                        case 1: {
                            vibrator.vibrate(TimingConfig.doublePulsePattern, 0);
                            break;
                        }
                        case 2: {
                            vibrator.vibrate(TimingConfig.rhythmPattern(), 0);
                            break;
                        }
                        case 3: {
                            vibrator.vibrate(TimingConfig.longVibrationMs);
                            break;
                        }
                        case 4: {
                            vibrator.vibrate(TimingConfig.buzzPattern(), 0);
                            break;
                        }


                    }
                }
            }
        }
    }

    /**
     * Releasing frees the native player; clearing the field lets positionTracker and later calls
     * see that nothing is playing.
     */
    private void releasePlayer() {
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Stops the full-charge alert: hides the stop button on the next notification update, frees
     * the player, ends position polling, restores the saved volume and cancels vibration.
     */
    private void stopMusic() {

        new SettingsWriter(getApplicationContext(), "isBtn").execute("0");
        releasePlayer();

        // Removes any pending position poll, so no runnable stays queued after the stop.
        handler.removeCallbacks(positionTracker);

        // Resets progress so the next alert's notification starts from zero.
        playbackPosition = 0;

        restoreVolumeLevel();
        cancelVibration();
    }

    /**
     * Clears at most one announced-level flag per call, checking thresholds from highest to
     * lowest, and only when PrefsActivity.isLowBatteryMode reports the feature on. Example: with
     * all six flags set and the level at 25, six successive calls clear nTtsModeInt4, Int3, Int2,
     * Int1, Int5 and Int6 in that order.
     */
    private void resetTtsFlags(Context ctx, int level, int batteryStatus) {
        SharedPreferences pref = ctx.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);

        if (PrefsActivity.isLowBatteryMode(pref)) {

            int nTtsModeInt4 = pref.getInt("nTtsModeInt4", 0);
            int nTtsModeInt3 = pref.getInt("nTtsModeInt3", 0);
            int nTtsModeInt2 = pref.getInt("nTtsModeInt2", 0);
            int nTtsModeInt1 = pref.getInt("nTtsModeInt1", 0);
            int nTtsModeInt5 = pref.getInt("nTtsModeInt5", 0);
            int nTtsModeInt6 = pref.getInt("nTtsModeInt6", 0);

            // A flag is cleared only once the level is strictly above its threshold, so sitting
            // exactly at 20 keeps the 20 warning from repeating.
            if (level > 20 && nTtsModeInt4 > 0) {
                putIntPref(pref, "nTtsModeInt4", 0);
            } else if (level > 15 && nTtsModeInt3 > 0) {
                putIntPref(pref, "nTtsModeInt3", 0);
            } else if (level > 10 && nTtsModeInt2 > 0) {
                putIntPref(pref, "nTtsModeInt2", 0);
            } else if (level > 7 && nTtsModeInt1 > 0) {
                putIntPref(pref, "nTtsModeInt1", 0);
            } else if (level > 5 && nTtsModeInt5 > 0) {
                putIntPref(pref, "nTtsModeInt5", 0);
            } else if (level > 2 && nTtsModeInt6 > 0) {
                putIntPref(pref, "nTtsModeInt6", 0);
            }
        }
    }




    /**
     * Writes one integer with a synchronous commit into the preferences handle passed in.
     */
    private void putIntPref(SharedPreferences pref, String key, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Puts back the volume captured by applySilentMode; with no audioManager obtained, the volume
     * is left alone.
     */
    private void restoreVolumeLevel() {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Same write as putIntPref, but it opens the PM_PREF_SIMPLE preferences itself.
     */
    public void saveIntPref(String key, int value) {
        SharedPreferences pref = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Stops any repeating pattern started in handleFulledAlert; vibrator is set in onCreate.
     */
    public void cancelVibration() {
        vibrator.cancel();
    }


    /**
     * Builds the status notification from a custom layout (the _2 layout on API 29+) with percent,
     * temperature and, on older layouts, voltage. From API 26 it is posted as the foreground
     * notification with id 2010, and before that as a plain notification with notificationId. Any
     * exception is dropped, leaving the previous notification in place.
     */
    public void updateNotification(Context ctx, int batteryLevel, double phoneTemp, double phoneVoltage) {

        try {
            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            int apiVersion = Build.VERSION.SDK_INT;
            if (apiVersion > Build.VERSION_CODES.P) {
                notificationView = new RemoteViews(ctx.getPackageName(), R.layout.simple_notification_view_2);
            } else {
                notificationView = new RemoteViews(ctx.getPackageName(), R.layout.simple_notification_view);
            }
            // Example: 312 tenths of a degree gives 31.2 °C and 88.16 °F; the placeholder call
            // with 0 shows 0.0.
            double celsius = phoneTemp / 10;
            double fahrenheit = 1.8 * celsius + 32;
            if (apiVersion > Build.VERSION_CODES.P) {
                notificationView.setTextViewText(R.id.topAreatemTxt, String.valueOf(celsius) + "\u2103");
            } else {
                // Rounds to one decimal: 88.16 times 10 is 881.6, rounded to 882, then divided by
                // 10 gives 88.2.
                double roundedFahrenheit = (double) Math.round(fahrenheit * 10) / 10;
                notificationView.setTextViewText(R.id.topAreatemTxt, String.valueOf(celsius) + "\u2103" + "  " + String.valueOf(roundedFahrenheit) + "\u2109");

                // The voltage text is only shown by the older layout
                double roundedVoltage = (double) Math.round(phoneVoltage * 10) / 10;
                // Example: 4.123 V shows as 4.1V; a missing reading of -1 shows as -1.0V.
                notificationView.setTextViewText(R.id.txt_volt, String.valueOf(roundedVoltage) + "V");
            }

            // Colour bands: 70 and above green, 21 to 69 yellow, below 20 red; exactly 20 matches
            // none and keeps the layout's own colour.
            if (batteryLevel >= 70) {

                notificationView.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_green));
            }
            if (20 < batteryLevel && batteryLevel < 70) {
                notificationView.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_yellow));
            }
            if (batteryLevel < 20) {
                notificationView.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_red));
            }

            notificationView.setTextViewText(R.id.batterylevel, batteryLevel + "%");

            try {


                // Reads the batteryStatus field, not a parameter, so the placeholder calls from
                // onCreate and onStartCommand show the icon for the last status seen, the
                // non-charging icon before any broadcast.
                if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    notificationView.setImageViewResource(R.id.battery_style_img, R.drawable.baseline_battery_charging_full_white_24);
                } else {
                    notificationView.setImageViewResource(R.id.battery_style_img, R.drawable.ic_battery_std_white_24dp);
                }
            } catch (Exception ex) {
            }
            PendingIntent contentIntent = null;
            // Passed only to the three-argument startForeground calls in the API 31+ branches
            // below.
            int foregroundServiceType = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
            }
            // The fixed request code 5555 with FLAG_UPDATE_CURRENT lets every update reuse one
            // PendingIntent for tapping the notification.
            Intent _intent = new Intent(ctx, SimpleMainActivity.class);
            _intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)//API31
                contentIntent = PendingIntent.getActivity(ctx, 5555, _intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                contentIntent = PendingIntent.getActivity(ctx, 5555, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

            prefs.getBoolean("nIsAlarm", false);
            // Shows the stop button while an alert is active; stopMusic and clearAlarmState hand
            // "0" for this key to SettingsWriter.
            boolean isButton = prefs.getBoolean("isBtn", false);


            if (apiVersion > Build.VERSION_CODES.P) {
                // The stop button opens the main screen with the stop action; request code 1212
                // keeps it apart from the 5555 content intent.
                Intent stopMusicIntent = new Intent(ctx, SimpleMainActivity.class);
                stopMusicIntent.setAction("sampledev.SimplePowerManagement.STOP_MUSIC");
                stopMusicIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                PendingIntent stopMusicPendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)//API31
                    stopMusicPendingIntent = PendingIntent.getActivity(ctx, 1212, stopMusicIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                else
                    stopMusicPendingIntent = PendingIntent.getActivity(ctx, 1212, stopMusicIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationView.setOnClickPendingIntent(R.id.stop_button, stopMusicPendingIntent);


                if (isButton) {
                    notificationView.setViewVisibility(R.id.stop_layout, View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space in the layout, so the
                    // rest of the view does not shift.
                    notificationView.setViewVisibility(R.id.stop_layout, View.INVISIBLE);
                }
            }

            // The two API 33+ branches differ only in the progress bar, which is added while the
            // stop button is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //33~
                NotificationChannel channel = null;
                if (isButton) {
                    String CHANNEL_ID = "simple_channel_status_bar";
                    String CHANNEL_NAME = ctx.getResources().getString(R.string.content_txt_43);
                    // IMPORTANCE_NONE on this channel keeps the permanent status notification from
                    // making sound or peeking.
                    channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setAutoCancel(false)
                            .setOngoing(false)
                            .setOnlyAlertOnce(true)
                            .setSmallIcon(getBatteryIconForStyle(batteryLevel))
                            .setContentIntent(contentIntent)
                            .setCustomContentView(notificationView)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setProgress(duration, playbackPosition, false)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                    Notification notification = builder.build();
                    // The ongoing flag is added after build, overriding the setOngoing(false)
                    // above.
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;


                    int mOngoingNotifyId = 2010;
                    // The same id on every call replaces the existing foreground notification
                    // instead of adding a new one.
                    startForeground(mOngoingNotifyId, notification, foregroundServiceType);

                } else {
                    String CHANNEL_ID = "simple_channel_status_bar";
                    String CHANNEL_NAME = ctx.getResources().getString(R.string.content_txt_43);
                    channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);


                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setAutoCancel(false)
                            .setOngoing(false)
                            .setOnlyAlertOnce(true)
                            .setSmallIcon(getBatteryIconForStyle(batteryLevel))
                            .setContentIntent(contentIntent)
                            .setCustomContentView(notificationView)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                    Notification notification = builder.build();
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;


                    int mOngoingNotifyId = 2010;
                    startForeground(mOngoingNotifyId, notification, foregroundServiceType);


                }


            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                String CHANNEL_ID = "simple_channel_status_bar";
                String CHANNEL_NAME = ctx.getResources().getString(R.string.content_txt_43);
                // Only the API 31 and 32 branch uses IMPORTANCE_LOW; the other channel branches
                // use IMPORTANCE_NONE.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(ctx.getResources().getString(R.string.cont_44));
                channel.setShowBadge(false);

                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setAutoCancel(false)
                        .setSmallIcon(getBatteryIconForStyle(batteryLevel))
                        .setContentIntent(contentIntent)
                        .setCustomContentView(notificationView)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                Notification notification = builder.build();
                // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                int mOngoingNotifyId = 2010;
                startForeground(mOngoingNotifyId, notification, foregroundServiceType);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "simple_channel_status_bar";
                String CHANNEL_NAME = ctx.getResources().getString(R.string.content_txt_43);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
                channel.setShowBadge(false);
                channel.setDescription(ctx.getResources().getString(R.string.cont_44));
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .setSmallIcon(getBatteryIconForStyle(batteryLevel))
                        .setContentIntent(contentIntent)
                        .setContent(notificationView);

                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // API 26 to 30 use the two-argument startForeground with no service type.
                startForeground(2010, notification);

            } else {
                // Before API 26 there is no foreground call here; the notification is posted with
                // notificationId, the id onDestroy cancels.
                Notification notification = new Notification.Builder(ctx).setAutoCancel(false).setWhen(System.currentTimeMillis()).setSmallIcon(getBatteryIconForStyle(batteryLevel)).setContentIntent(contentIntent).setContent(notificationView).build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager.notify(SimpleBatteryManageService.notificationId, notification);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Returns the drawable for an exact integer percent: on API 33+ from the nu_ set, otherwise
     * from the b_ set. 0, negative values and anything above 100 fall through to the _0 icon.
     */
    public int getBatteryIcon(int batteryLevel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return getBatteryIconNew(batteryLevel);
        } else {
            switch (batteryLevel) {
                case 100:
                    return R.drawable.b_100;
                case 99:
                    return R.drawable.b_99;
                case 98:
                    return R.drawable.b_98;
                case 97:
                    return R.drawable.b_97;
                case 96:
                    return R.drawable.b_96;
                case 95:
                    return R.drawable.b_95;
                case 94:
                    return R.drawable.b_94;
                case 93:
                    return R.drawable.b_93;
                case 92:
                    return R.drawable.b_92;
                case 91:
                    return R.drawable.b_91;
                case 90:
                    return R.drawable.b_90;
                case 89:
                    return R.drawable.b_89;
                case 88:
                    return R.drawable.b_88;
                case 87:
                    return R.drawable.b_87;
                case 86:
                    return R.drawable.b_86;
                case 85:
                    return R.drawable.b_85;
                case 84:
                    return R.drawable.b_84;
                case 83:
                    return R.drawable.b_83;
                case 82:
                    return R.drawable.b_82;
                case 81:
                    return R.drawable.b_81;
                case 80:
                    return R.drawable.b_80;
                case 79:
                    return R.drawable.b_79;
                case 78:
                    return R.drawable.b_78;
                case 77:
                    return R.drawable.b_77;
                case 76:
                    return R.drawable.b_76;
                case 75:
                    return R.drawable.b_75;
                case 74:
                    return R.drawable.b_74;
                case 73:
                    return R.drawable.b_73;
                case 72:
                    return R.drawable.b_72;
                case 71:
                    return R.drawable.b_71;
                case 70:
                    return R.drawable.b_70;
                case 69:
                    return R.drawable.b_69;
                case 68:
                    return R.drawable.b_68;
                case 67:
                    return R.drawable.b_67;
                case 66:
                    return R.drawable.b_66;
                case 65:
                    return R.drawable.b_65;
                case 64:
                    return R.drawable.b_64;
                case 63:
                    return R.drawable.b_63;
                case 62:
                    return R.drawable.b_62;
                case 61:
                    return R.drawable.b_61;
                case 60:
                    return R.drawable.b_60;
                case 59:
                    return R.drawable.b_59;
                case 58:
                    return R.drawable.b_58;
                case 57:
                    return R.drawable.b_57;
                case 56:
                    return R.drawable.b_56;
                case 55:
                    return R.drawable.b_55;
                case 54:
                    return R.drawable.b_54;
                case 53:
                    return R.drawable.b_53;
                case 52:
                    return R.drawable.b_52;
                case 51:
                    return R.drawable.b_51;
                case 50:
                    return R.drawable.b_50;
                case 49:
                    return R.drawable.b_49;
                case 48:
                    return R.drawable.b_48;
                case 47:
                    return R.drawable.b_47;
                case 46:
                    return R.drawable.b_46;
                case 45:
                    return R.drawable.b_45;
                case 44:
                    return R.drawable.b_44;
                case 43:
                    return R.drawable.b_43;
                case 42:
                    return R.drawable.b_42;
                case 41:
                    return R.drawable.b_41;
                case 40:
                    return R.drawable.b_40;
                case 39:
                    return R.drawable.b_39;
                case 38:
                    return R.drawable.b_38;
                case 37:
                    return R.drawable.b_37;
                case 36:
                    return R.drawable.b_36;
                case 35:
                    return R.drawable.b_35;
                case 34:
                    return R.drawable.b_34;
                case 33:
                    return R.drawable.b_33;
                case 32:
                    return R.drawable.b_32;
                case 31:
                    return R.drawable.b_31;
                case 30:
                    return R.drawable.b_30;
                case 29:
                    return R.drawable.b_29;
                case 28:
                    return R.drawable.b_28;
                case 27:
                    return R.drawable.b_27;
                case 26:
                    return R.drawable.b_26;
                case 25:
                    return R.drawable.b_25;
                case 24:
                    return R.drawable.b_24;
                case 23:
                    return R.drawable.b_23;
                case 22:
                    return R.drawable.b_22;
                case 21:
                    return R.drawable.b_21;
                case 20:
                    return R.drawable.b_20;
                case 19:
                    return R.drawable.b_19;
                case 18:
                    return R.drawable.b_18;
                case 17:
                    return R.drawable.b_17;
                case 16:
                    return R.drawable.b_16;
                case 15:
                    return R.drawable.b_15;
                case 14:
                    return R.drawable.b_14;
                case 13:
                    return R.drawable.b_13;
                case 12:
                    return R.drawable.b_12;
                case 11:
                    return R.drawable.b_11;
                case 10:
                    return R.drawable.b_10;
                case 9:
                    return R.drawable.b_9;
                case 8:
                    return R.drawable.b_8;
                case 7:
                    return R.drawable.b_7;
                case 6:
                    return R.drawable.b_6;
                case 5:
                    return R.drawable.b_5;
                case 4:
                    return R.drawable.b_4;
                case 3:
                    return R.drawable.b_3;
                case 2:
                    return R.drawable.b_2;
                case 1:
                    return R.drawable.b_1;


            }
            // Reached for any value outside 1..100, including the 0 placeholder.
            return R.drawable.b_0;
        }
    }


    /**
     * One nu_ drawable per percent from 1 to 100; any other value gives nu_0.
     */
    public int getBatteryIconNew(int batteryLevel) {
        switch (batteryLevel) {
            case 100:
                return R.drawable.nu_100;
            case 99:
                return R.drawable.nu_99;
            case 98:
                return R.drawable.nu_98;
            case 97:
                return R.drawable.nu_97;
            case 96:
                return R.drawable.nu_96;
            case 95:
                return R.drawable.nu_95;
            case 94:
                return R.drawable.nu_94;
            case 93:
                return R.drawable.nu_93;
            case 92:
                return R.drawable.nu_92;
            case 91:
                return R.drawable.nu_91;
            case 90:
                return R.drawable.nu_90;
            case 89:
                return R.drawable.nu_89;
            case 88:
                return R.drawable.nu_88;
            case 87:
                return R.drawable.nu_87;
            case 86:
                return R.drawable.nu_86;
            case 85:
                return R.drawable.nu_85;
            case 84:
                return R.drawable.nu_84;
            case 83:
                return R.drawable.nu_83;
            case 82:
                return R.drawable.nu_82;
            case 81:
                return R.drawable.nu_81;
            case 80:
                return R.drawable.nu_80;
            case 79:
                return R.drawable.nu_79;
            case 78:
                return R.drawable.nu_78;
            case 77:
                return R.drawable.nu_77;
            case 76:
                return R.drawable.nu_76;
            case 75:
                return R.drawable.nu_75;
            case 74:
                return R.drawable.nu_74;
            case 73:
                return R.drawable.nu_73;
            case 72:
                return R.drawable.nu_72;
            case 71:
                return R.drawable.nu_71;
            case 70:
                return R.drawable.nu_70;
            case 69:
                return R.drawable.nu_69;
            case 68:
                return R.drawable.nu_68;
            case 67:
                return R.drawable.nu_67;
            case 66:
                return R.drawable.nu_66;
            case 65:
                return R.drawable.nu_65;
            case 64:
                return R.drawable.nu_64;
            case 63:
                return R.drawable.nu_63;
            case 62:
                return R.drawable.nu_62;
            case 61:
                return R.drawable.nu_61;
            case 60:
                return R.drawable.nu_60;
            case 59:
                return R.drawable.nu_59;
            case 58:
                return R.drawable.nu_58;
            case 57:
                return R.drawable.nu_57;
            case 56:
                return R.drawable.nu_56;
            case 55:
                return R.drawable.nu_55;
            case 54:
                return R.drawable.nu_54;
            case 53:
                return R.drawable.nu_53;
            case 52:
                return R.drawable.nu_52;
            case 51:
                return R.drawable.nu_51;
            case 50:
                return R.drawable.nu_50;
            case 49:
                return R.drawable.nu_49;
            case 48:
                return R.drawable.nu_48;
            case 47:
                return R.drawable.nu_47;
            case 46:
                return R.drawable.nu_46;
            case 45:
                return R.drawable.nu_45;
            case 44:
                return R.drawable.nu_44;
            case 43:
                return R.drawable.nu_43;
            case 42:
                return R.drawable.nu_42;
            case 41:
                return R.drawable.nu_41;
            case 40:
                return R.drawable.nu_40;
            case 39:
                return R.drawable.nu_39;
            case 38:
                return R.drawable.nu_38;
            case 37:
                return R.drawable.nu_37;
            case 36:
                return R.drawable.nu_36;
            case 35:
                return R.drawable.nu_35;
            case 34:
                return R.drawable.nu_34;
            case 33:
                return R.drawable.nu_33;
            case 32:
                return R.drawable.nu_32;
            case 31:
                return R.drawable.nu_31;
            case 30:
                return R.drawable.nu_30;
            case 29:
                return R.drawable.nu_29;
            case 28:
                return R.drawable.nu_28;
            case 27:
                return R.drawable.nu_27;
            case 26:
                return R.drawable.nu_26;
            case 25:
                return R.drawable.nu_25;
            case 24:
                return R.drawable.nu_24;
            case 23:
                return R.drawable.nu_23;
            case 22:
                return R.drawable.nu_22;
            case 21:
                return R.drawable.nu_21;
            case 20:
                return R.drawable.nu_20;
            case 19:
                return R.drawable.nu_19;
            case 18:
                return R.drawable.nu_18;
            case 17:
                return R.drawable.nu_17;
            case 16:
                return R.drawable.nu_16;
            case 15:
                return R.drawable.nu_15;
            case 14:
                return R.drawable.nu_14;
            case 13:
                return R.drawable.nu_13;
            case 12:
                return R.drawable.nu_12;
            case 11:
                return R.drawable.nu_11;
            case 10:
                return R.drawable.nu_10;
            case 9:
                return R.drawable.nu_9;
            case 8:
                return R.drawable.nu_8;
            case 7:
                return R.drawable.nu_7;
            case 6:
                return R.drawable.nu_6;
            case 5:
                return R.drawable.nu_5;
            case 4:
                return R.drawable.nu_4;
            case 3:
                return R.drawable.nu_3;
            case 2:
                return R.drawable.nu_2;
            case 1:
                return R.drawable.nu_1;


        }
        // Reached for any value outside 1..100.
        return R.drawable.nu_0;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user swipes the app's task away; the service itself keeps running and a
        // notification is raised.
        Toast.makeText(this, "onTaskRemoved...", Toast.LENGTH_SHORT).show();
        showSystemNotification(this);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Posts a one-off high-importance notification that opens the main screen on API 29+, or
     * starts the main screen directly on older releases; the id comes from the same 0..9999 clock
     * scheme as the other alerts.
     */
    private void showSystemNotification(Context ctx) {
        int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion > Build.VERSION_CODES.P) {
            String CHANNEL_ID = "channel-noti";
            String CHANNEL_NAME = "If you turn off notifications, the app will not work.";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            Intent activityIntent = new Intent(ctx, SimpleMainActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
            PendingIntent pendingIntent = null;
            if (apiVersion >= Build.VERSION_CODES.S)//API31
                pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //notification 생성
            Notification notification1 = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                    .setContentText(ctx.getResources().getString(R.string.noti_important))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setSmallIcon(R.drawable.ic_filter_vintage_white_24dp)
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
            nm.notify(NOTIFICATION_ID, notification1);
        } else {

            Intent activityIntent = new Intent(ctx, SimpleMainActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(activityIntent);
        }
    }

    /**
     * One n_ drawable per percent from 1 to 100, with n_0 for any other value; chosen by
     * getBatteryIconForStyle at every API level.
     */
    public int getBatteryIconAlt(int batteryLevel) {
        switch (batteryLevel) {
            case 100:
                return R.drawable.n_100;
            case 99:
                return R.drawable.n_99;
            case 98:
                return R.drawable.n_98;
            case 97:
                return R.drawable.n_97;
            case 96:
                return R.drawable.n_96;
            case 95:
                return R.drawable.n_95;
            case 94:
                return R.drawable.n_94;
            case 93:
                return R.drawable.n_93;
            case 92:
                return R.drawable.n_92;
            case 91:
                return R.drawable.n_91;
            case 90:
                return R.drawable.n_90;
            case 89:
                return R.drawable.n_89;
            case 88:
                return R.drawable.n_88;
            case 87:
                return R.drawable.n_87;
            case 86:
                return R.drawable.n_86;
            case 85:
                return R.drawable.n_85;
            case 84:
                return R.drawable.n_84;
            case 83:
                return R.drawable.n_83;
            case 82:
                return R.drawable.n_82;
            case 81:
                return R.drawable.n_81;
            case 80:
                return R.drawable.n_80;
            case 79:
                return R.drawable.n_79;
            case 78:
                return R.drawable.n_78;
            case 77:
                return R.drawable.n_77;
            case 76:
                return R.drawable.n_76;
            case 75:
                return R.drawable.n_75;
            case 74:
                return R.drawable.n_74;
            case 73:
                return R.drawable.n_73;
            case 72:
                return R.drawable.n_72;
            case 71:
                return R.drawable.n_71;
            case 70:
                return R.drawable.n_70;
            case 69:
                return R.drawable.n_69;
            case 68:
                return R.drawable.n_68;
            case 67:
                return R.drawable.n_67;
            case 66:
                return R.drawable.n_66;
            case 65:
                return R.drawable.n_65;
            case 64:
                return R.drawable.n_64;
            case 63:
                return R.drawable.n_63;
            case 62:
                return R.drawable.n_62;
            case 61:
                return R.drawable.n_61;
            case 60:
                return R.drawable.n_60;
            case 59:
                return R.drawable.n_59;
            case 58:
                return R.drawable.n_58;
            case 57:
                return R.drawable.n_57;
            case 56:
                return R.drawable.n_56;
            case 55:
                return R.drawable.n_55;
            case 54:
                return R.drawable.n_54;
            case 53:
                return R.drawable.n_53;
            case 52:
                return R.drawable.n_52;
            case 51:
                return R.drawable.n_51;
            case 50:
                return R.drawable.n_50;
            case 49:
                return R.drawable.n_49;
            case 48:
                return R.drawable.n_48;
            case 47:
                return R.drawable.n_47;
            case 46:
                return R.drawable.n_46;
            case 45:
                return R.drawable.n_45;
            case 44:
                return R.drawable.n_44;
            case 43:
                return R.drawable.n_43;
            case 42:
                return R.drawable.n_42;
            case 41:
                return R.drawable.n_41;
            case 40:
                return R.drawable.n_40;
            case 39:
                return R.drawable.n_39;
            case 38:
                return R.drawable.n_38;
            case 37:
                return R.drawable.n_37;
            case 36:
                return R.drawable.n_36;
            case 35:
                return R.drawable.n_35;
            case 34:
                return R.drawable.n_34;
            case 33:
                return R.drawable.n_33;
            case 32:
                return R.drawable.n_32;
            case 31:
                return R.drawable.n_31;
            case 30:
                return R.drawable.n_30;
            case 29:
                return R.drawable.n_29;
            case 28:
                return R.drawable.n_28;
            case 27:
                return R.drawable.n_27;
            case 26:
                return R.drawable.n_26;
            case 25:
                return R.drawable.n_25;
            case 24:
                return R.drawable.n_24;
            case 23:
                return R.drawable.n_23;
            case 22:
                return R.drawable.n_22;
            case 21:
                return R.drawable.n_21;
            case 20:
                return R.drawable.n_20;
            case 19:
                return R.drawable.n_19;
            case 18:
                return R.drawable.n_18;
            case 17:
                return R.drawable.n_17;
            case 16:
                return R.drawable.n_16;
            case 15:
                return R.drawable.n_15;
            case 14:
                return R.drawable.n_14;
            case 13:
                return R.drawable.n_13;
            case 12:
                return R.drawable.n_12;
            case 11:
                return R.drawable.n_11;
            case 10:
                return R.drawable.n_10;
            case 9:
                return R.drawable.n_9;
            case 8:
                return R.drawable.n_8;
            case 7:
                return R.drawable.n_7;
            case 6:
                return R.drawable.n_6;
            case 5:
                return R.drawable.n_5;
            case 4:
                return R.drawable.n_4;
            case 3:
                return R.drawable.n_3;
            case 2:
                return R.drawable.n_2;
            case 1:
                return R.drawable.n_1;


        }
        return R.drawable.n_0;
    }

    /**
     * Chooses the icon set from the sBatteryStatus preference: any value above 0 selects the n_
     * set, 0 or unset selects getBatteryIcon.
     */
    public int getBatteryIconForStyle(int batteryLevel) {

        try {


            int iconStyle = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE).getInt("sBatteryStatus", 0);
            if (iconStyle > 0) {
                return getBatteryIconAlt(batteryLevel);
            } else {
                return getBatteryIcon(batteryLevel);
            }
        } catch (NullPointerException ex) {
            // A NullPointerException while reading the preference falls back to the default icon
            // set.
            return getBatteryIcon(batteryLevel);
        }

    }

}
