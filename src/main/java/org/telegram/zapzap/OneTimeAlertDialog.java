/*
 * Wraps AlertDialog.Builder so that a dialog appears at most once per key, remembered as a boolean
 * in the default SharedPreferences across launches. The setters forward to the inner builder and
 * return this for chaining; show checks the flag and sets it.
 */
package org.telegram.zapzap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** An alert shown once per key: after it has been shown, later show() calls do nothing. */
public class OneTimeAlertDialog {

    /**
     * Builders given the same key share one flag, so once either has shown, neither shows again.
     */
    public static class Builder {
        private final Context context;
        private final String key;
        private final AlertDialog.Builder builder;

        public Builder(Context context, String key) {
            this.context = context;
            this.key = key;
            this.builder = new AlertDialog.Builder(context);
        }

        public Builder setIcon(int icon) {
            builder.setIcon(icon);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public void show() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs.getBoolean(key, false)) {
                // The flag is set before the dialog is shown, so a second show right after is
                // already suppressed even though apply saves asynchronously.
                prefs.edit().putBoolean(key, true).apply();
                builder.show();
            }
        }
    }
}
