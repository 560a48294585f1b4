/*
 * Posts two kinds of notification that open SimpleMainActivity when tapped: a battery-health alert
 * and a completion notice. Each method branches on platform level. Above P it creates a channel
 * and posts at once under a time-derived id. From O through P it creates a channel and posts, with
 * the alert delayed. Below O, where channels do not exist, it builds a legacy notification with
 * the default sound, a fixed id and an icon from getSmallIcon.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import galtetia.SimplePowerManagement.R;
import galtetia.SimplePowerManagement.SimpleMainActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class NotificationHelper {

    /**
     * alert is a BatteryManager health code. Only OVERHEAT, OVER_VOLTAGE and COLD select text; any
     * other code still posts the notification with the shared heading alone.
     */
    public static void showAlert(Context context, int alert) {
        // The id is the current millisecond count modulo 10000, so it runs from 0 to 9999; for
        // example, 1234567 ms gives 4567. Two posts whose times differ by a multiple of 10000 ms
        // get the same id, and the later one replaces the earlier.
        int notificationId = (int) (System.currentTimeMillis() % 10000);
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            PendingIntent onClickIntent;
            // Android 12 and later require a mutability flag on a PendingIntent, so FLAG_IMMUTABLE
            // is added there. Using notificationId as the request code keeps each notification's
            // PendingIntent separate instead of updating a shared one.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                onClickIntent = PendingIntent.getActivity(context, notificationId, new Intent(context, SimpleMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                onClickIntent = PendingIntent.getActivity(context, notificationId, new Intent(context, SimpleMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }

            final String channelId = "simple-channel-danger-alert";
            // The second constructor argument is the channel's user-visible name, so this sentence
            // is what the system settings list as the channel name.
            final String channelDescription = "If you turn off notifications, the app will not work";
            final int importance = NotificationManager.IMPORTANCE_HIGH;

            // Create the notification channel
            NotificationChannel channel = new NotificationChannel(channelId, channelDescription, importance);

            Intent intent = new Intent(context, SimpleMainActivity.class);
            intent.putExtra("NOTIFICATION_ID", notificationId); // Pass notification ID

            // Set flags to bring the existing activity to the front
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String body = "";
            // The overheat, over-voltage and cold health codes choose the body. Any other code
            // leaves nothing after the newline.
            if (alert == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                body = context.getResources().getString(R.string.content_txt_64);
            } else if (alert == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                body = context.getResources().getString(R.string.content_txt_65);
            } else if (alert == BatteryManager.BATTERY_HEALTH_COLD) {
                body = context.getResources().getString(R.string.content_txt_66);
            }

            // Create the notification
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentText(context.getResources().getString(R.string.content_txt_67) + "\n" + body)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentIntent(onClickIntent)  // Open the app on tap
                    .build();

            // Get the NotificationManager and create the channel
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Re-creating an existing channel id does not reset its importance or the user's
            // settings, so calling this on every alert only ensures the channel exists before
            // notify posts to it.
            notificationManager.createNotificationChannel(channel);
            // Above P the alert posts at once under its time-derived id, so separate alerts
            // normally stack rather than replace one another.
            notificationManager.notify(notificationId, notification);
        } else {
            // From O through P, request code 0 with FLAG_UPDATE_CURRENT makes every alert share
            // one PendingIntent, whose extras are replaced by the newest intent.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent i = new Intent(context, SimpleMainActivity.class);
                i.putExtra("NOTIFICATION_ID", notificationId);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

                final String channelId = "simple-channel-danger-alert";
                final String channelDescription = "If you turn off notifications, the app will not work.";
                final int importance = NotificationManager.IMPORTANCE_HIGH;
                final NotificationChannel channel = new NotificationChannel(channelId, channelDescription, importance);

                String body = "";
                if (alert == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    body = context.getResources().getString(R.string.content_txt_64);
                } else if (alert == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    body = context.getResources().getString(R.string.content_txt_65);
                } else if (alert == BatteryManager.BATTERY_HEALTH_COLD) {
                    body = context.getResources().getString(R.string.content_txt_66);
                }

                final Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setContentText(context.getResources().getString(R.string.content_txt_67) + "\n" + body)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_REMINDER)
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentIntent(contentIntent)
                        .build();
                final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created right away on the calling thread, before the delayed post
                // needs it.
                manager.createNotificationChannel(channel);
                // Post the notification after a five second delay
                final Timer timer = new Timer();
                // The Timer created above starts its own background thread for each alert, and the
                // 5000 ms delay is counted from this call.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs once on the Timer's own thread, which then ends. Fixed id 1006
                        // means a later alert replaces the one already shown.
                        manager.notify(1006, notification);
                        timer.cancel();
                    }
                }, 5000);
            } else {
                // Below O there are no channels, so the builder is made without a channel id, and
                // the fixed id 1006 makes each alert replace the previous one.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Prepare intent which is triggered if the notification is selected
                Intent intent = new Intent(context, SimpleMainActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setSmallIcon(getSmallIcon());
                // With an unmatched health code neither ticker nor text is set, leaving only the
                // title.
                if (alert == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    notificationBuilder.setTicker(context.getResources().getString(R.string.content_txt_64));
                    notificationBuilder.setContentText(context.getResources().getString(R.string.content_txt_64));
                } else if (alert == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    notificationBuilder.setTicker(context.getResources().getString(R.string.content_txt_65));
                    notificationBuilder.setContentText(context.getResources().getString(R.string.content_txt_65));
                } else if (alert == BatteryManager.BATTERY_HEALTH_COLD) {
                    notificationBuilder.setTicker(context.getResources().getString(R.string.content_txt_66));
                    notificationBuilder.setContentText(context.getResources().getString(R.string.content_txt_66));
                }
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setNumber(0);
                notificationBuilder.setContentTitle(context.getResources().getString(R.string.content_txt_67));
                // Below O the sound comes from these defaults, since there is no channel to carry
                // it.
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setAutoCancel(true);

                notificationManager.notify(1006, notificationBuilder.build());
            }
        }
    }

    /**
     * Follows the same three-level structure as showAlert, but uses its own "channel-complete"
     * channel and never delays. info_contents_txt_5 is the message above O and the title below O,
     * where info_contents_txt_4 becomes the text.
     */
    public static void showCompleteNotice(Context context) {
        // This uses the same 0 to 9999 time-derived id as showAlert, so above P a notice and an
        // alert with equal remainders share an id and the later replaces the earlier.
        int notificationId = (int) (System.currentTimeMillis() % 10000);
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            PendingIntent onClickIntent;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                onClickIntent = PendingIntent.getActivity(context, notificationId, new Intent(context, SimpleMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                onClickIntent = PendingIntent.getActivity(context, notificationId, new Intent(context, SimpleMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }

            final String channelId = "channel-complete";
            final String channelDescription = "If you turn off notifications, the app will not work";
            // From O on, this channel's high importance decides how the notice appears; the
            // PRIORITY_DEFAULT on the builder takes effect only below O.
            final int importance = NotificationManager.IMPORTANCE_HIGH;

            // Create the notification channel
            NotificationChannel channel = new NotificationChannel(channelId, channelDescription, importance);

            // Create the notification
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentText(context.getResources().getString(R.string.info_contents_txt_5))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentIntent(onClickIntent)  // Open the app on tap
                    .build();

            // Get the NotificationManager and create the channel
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(notificationId, notification);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Request code 0 here, unlike the branch above, makes notices from O through P
                // share one PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SimpleMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                final String channelId = "channel-complete";
                final String channelDescription = "If you turn off notifications, the app will not work";
                final int importance = NotificationManager.IMPORTANCE_HIGH;
                final NotificationChannel channel = new NotificationChannel(channelId, channelDescription, importance);

                final Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setContentText(context.getResources().getString(R.string.info_contents_txt_5))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentIntent(contentIntent)
                        .build();
                final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
                // Unlike showAlert, this branch posts at once and under the time-derived id rather
                // than a fixed one.
                manager.notify(notificationId, notification);
            } else {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Prepare intent which is triggered if the notification is selected
                Intent intent = new Intent(context, SimpleMainActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setSmallIcon(getSmallIcon());
                notificationBuilder.setTicker(context.getResources().getString(R.string.info_contents_txt_5));
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setNumber(0);
                notificationBuilder.setContentTitle(context.getResources().getString(R.string.info_contents_txt_5));
                notificationBuilder.setContentText(context.getResources().getString(R.string.info_contents_txt_4));
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setAutoCancel(true);

                // Fixed id 1004 differs from the alert's 1006, so below O one notice and one alert
                // can be shown together, and each new notice replaces the last.
                notificationManager.notify(1004, notificationBuilder.build());
            }
        }
    }

    // Obtain appropriate notification icon
    private static int getSmallIcon() {
        // This is always true on API 21 through 25, where the legacy branch runs, so the launcher
        // icon is used only below LOLLIPOP.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return ((useWhiteIcon) ? R.drawable.push_icon : R.mipmap.ic_launcher);
    }
}
