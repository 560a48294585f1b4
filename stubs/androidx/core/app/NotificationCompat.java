// Stand-in for androidx.core's NotificationCompat: the members this app calls, handed on to
// android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

@SuppressWarnings("deprecation")
public final class NotificationCompat {

    public static final String CATEGORY_REMINDER = Notification.CATEGORY_REMINDER;
    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

    private NotificationCompat() {
    }

    /** A notification style; gives the platform style to set on the real builder. */
    public abstract static class Style {
        /**
         * Package-private, so only styles declared here can be used; the real
         * NotificationCompat.Style can be subclassed from other packages.
         */
        abstract Notification.Style toPlatformStyle();
    }

    /** The decorated-custom-view style: system header and actions around the custom content view. */
    public static class DecoratedCustomViewStyle extends Style {
        @Override
        Notification.Style toPlatformStyle() {
            return new Notification.DecoratedCustomViewStyle();
        }
    }

    public static class Builder {

        private final Notification.Builder platform;

        public Builder(Context context) {
            platform = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            platform = new Notification.Builder(context, channelId);
        }

        public Builder setContentText(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            platform.setTicker(tickerText);
            return this;
        }

        /** Auto-cancel: remove the notification when the user taps it. */
        public Builder setAutoCancel(boolean autoCancel) {
            platform.setAutoCancel(autoCancel);
            return this;
        }

        /** Priority (PRIORITY_* values). */
        public Builder setPriority(int priority) {
            platform.setPriority(priority);
            return this;
        }

        /** Category (CATEGORY_* values). */
        public Builder setCategory(String category) {
            platform.setCategory(category);
            return this;
        }

        /** Small icon resource. */
        public Builder setSmallIcon(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        /** Content intent, sent when the notification is tapped. */
        public Builder setContentIntent(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        /** Timestamp ("when"). */
        public Builder setWhen(long when) {
            platform.setWhen(when);
            return this;
        }

        /** Number shown with the notification. */
        public Builder setNumber(int number) {
            platform.setNumber(number);
            return this;
        }

        /** Defaults (Notification.DEFAULT_* flags). */
        public Builder setDefaults(int defaults) {
            platform.setDefaults(defaults);
            return this;
        }

        /** Ongoing: the status notification passes false and later adds FLAG_ONGOING_EVENT itself. */
        public Builder setOngoing(boolean ongoing) {
            platform.setOngoing(ongoing);
            return this;
        }

        /** Only alert once: the status notification is re-posted often, so it sounds only the first time. */
        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            platform.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public Builder setCustomContentView(RemoteViews contentView) {
            platform.setCustomContentView(contentView);
            return this;
        }

        /** Content view (same setting as setCustomContentView). */
        public Builder setContent(RemoteViews contentView) {
            platform.setCustomContentView(contentView);
            return this;
        }

        /** Lock-screen visibility (VISIBILITY_* values). */
        public Builder setVisibility(int visibility) {
            platform.setVisibility(visibility);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            platform.setProgress(max, progress, indeterminate);
            return this;
        }

        public Builder setStyle(Style style) {
            platform.setStyle(style == null ? null : style.toPlatformStyle());
            return this;
        }

        public Notification build() {
            return platform.build();
        }
    }
}
