// Stand-in for androidx.appcompat's AlertDialog: only its Builder, with the members this app
// calls, handed on to android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder {

        private final android.app.AlertDialog.Builder platform;

        public Builder(Context context) {
            platform = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            platform.setTitle(titleId);
            return this;
        }

        public Builder setIcon(int iconId) {
            platform.setIcon(iconId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            platform.setMessage(message);
            return this;
        }

        public Builder setMessage(int messageId) {
            platform.setMessage(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            platform.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            platform.setNegativeButton(textId, listener);
            return this;
        }

        /**
         * Returns the platform android.app.AlertDialog, whereas the real Builder.show() returns an
         * androidx.appcompat AlertDialog.
         */
        public android.app.AlertDialog show() {
            return platform.show();
        }
    }
}
