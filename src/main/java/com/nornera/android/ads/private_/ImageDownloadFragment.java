/*
 * Shows a yes/no dialog asking whether to save the image at a URL and, once storage permission is
 * granted, downloads it through ImageStorageHelper, reporting the outcome with toasts.
 * createImageDownloadPage wraps the URL in an ActivityPage whose params carry a FragmentBuilder, a
 * no-action-bar theme and the URL in the arguments bundle, which the fragment reads back in
 * onStart. Any dismissal of the dialog, including after Yes, finishes the host activity, while the
 * permission request and download go on with the captured activity as context.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.nornera.android.ads.R;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.Validator;

import java.util.HashMap;

public class ImageDownloadFragment extends ActivityPageFragment
{

    private static final String logTag = Logger.makeTag(ImageDownloadFragment.class);

    /**
     * The page is valid only for a URL that Validator accepts as http, and the URL is stored under
     * the key that onStart reads.
     */
    public static ActivityPage createImageDownloadPage(final String url)
    {
        return new ActivityPage()
        {
            @Override
            public boolean isValid(Context context) { return Validator.isValidHttpUrl(url); }

            @Override
            public ActivityPageParams getParams()
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("url", url);
                return new ActivityPageParams(getFragmentBuilder(), R.style.Theme_NorneRa_NoActionBar, bundle);
            }
        };
    }

    /**
     * The activity argument is ignored; the builder only attaches the arguments bundle to a new
     * fragment.
     */
    private static FragmentBuilder getFragmentBuilder()
    {
        return new FragmentBuilder()
        {
            @Override
            public Fragment buildFragment(Activity activity, Bundle arguments)
            {
                return createFragment(activity, arguments);
            }

            public ImageDownloadFragment createFragment(final Activity activity, Bundle bundle)
            {
                ImageDownloadFragment imageDownloadFragment = new ImageDownloadFragment();
                imageDownloadFragment.setArguments(bundle);
                return imageDownloadFragment;
            }
        };
    }

    /**
     * Runs on every start of the fragment, so the dialog is shown again each time it restarts, and
     * only when ImageStorageHelper accepts the current activity.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (ImageStorageHelper.isValidActivity(getActivity()))
        {
            String url = getArguments().getString("url");
            showDownloadDialog(url);
        }

    }

    private void showDownloadDialog(final String url)
    {
        // The activity is captured for the dialog, the permission request and the later toasts.
        final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ilm_store_image_dialog_title);
        builder.setMessage(R.string.ilm_store_image_dialog_message);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finishActivity();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finishActivity();
            }
        });
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                ImageDownloadFragment.requestStoragePermission(context, url);
                // Cancelling here triggers the cancel listener, so the activity finishes right
                // after the permission request is issued.
                dialog.cancel();
            }
        });
        // The back key can cancel the dialog, which also finishes the activity.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Static, so it holds no reference to the fragment. When the locator returns no handler,
     * nothing is requested and no toast appears.
     */
    private static void requestStoragePermission(final Context context, @NonNull final String url)
    {
        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionsHandler permissionsHandler = AdsDependencyLocator.getPermissionsHandler2();
        if (permissionsHandler != null)
        {

            permissionsHandler.requestPermissions(context, permissions, true, new PermissionsListener()
            {
                @Override
                public void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissions)
                {
                    // A missing entry counts as denied and shows the not-granted toast.
                    PermissionResult permission = permissions.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != null && permission.isAuthorized())
                    {
                        downloadImage(context, url);
                    }
                    else
                    {
                        Toast.makeText(context, R.string.ilm_store_image_toast_not_granted_permission, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the downloading toast before saving starts; the listener then shows success or
     * failure.
     */
    private static void downloadImage(final Context context, @NonNull final String imageUrl)
    {
        Toast.makeText(context, R.string.ilm_store_image_toast_downloading, Toast.LENGTH_SHORT).show();

        ImageStorageHelper.saveImage(context, imageUrl, new ImageStorageHelper.Listener()
        {
            @Override
            public void onImageStored(String filePath)
            {
                Toast.makeText(context, R.string.ilm_store_image_toast_successful, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(NorneRaException exception)
            {
                Toast.makeText(context, R.string.ilm_store_image_toast_failure, Toast.LENGTH_LONG).show();
            }
        });
    }
}
