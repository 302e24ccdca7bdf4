/*
 * Helpers for runtime permissions. requestPermission starts the system request, and
 * isPermissionGranted reads the answer arrays later passed to onRequestPermissionsResult.
 * PermissionDeniedDialog explains a refusal and can finish the activity once it is dismissed.
 */
package org.telegram.zapzap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/** Asking for a runtime permission, and the dialog that tells it was refused. */
public abstract class PermissionUtils {

    /** Asks the user for the permission; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermission(AppCompatActivity activity, int requestId, String permission, boolean finishActivity) {
        // requestId comes back unchanged in onRequestPermissionsResult, so the activity can tell
        // which request was answered.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }

    /**
     * Searches the parallel arrays for the permission and returns the grant result at the first
     * match. It returns false when the permission is absent, as with the empty arrays that a
     * cancelled request delivers.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /** Tells that the screen can't work without the permission; closes the screen after, if asked. */
    public static class PermissionDeniedDialog extends DialogFragment {
        private static final String FINISH = "finish";

        /**
         * The flag goes into the arguments Bundle rather than a field, so it survives the system
         * recreating the fragment.
         */
        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(FINISH, finishActivity);
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(org.telegram.messenger.R.string.Z_SemPermissao)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Dismissal covers the OK button, back and outside taps alike; the null check covers a
            // fragment that is no longer attached.
            if (getArguments().getBoolean(FINISH) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
