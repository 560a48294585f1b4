// Stand-in for androidx.core's NotificationManagerCompat: the members this app calls, handed on to
// android.app.NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {

    private final NotificationManager manager;

    private NotificationManagerCompat(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public boolean areNotificationsEnabled() {
        // Always asks the platform manager; the real one falls back to other checks below API 24.
        return manager.areNotificationsEnabled();
    }
}
