/*
 * Reads the app's own requested permissions from the package manager and reports whether
 * WRITE_EXTERNAL_STORAGE is among them. This checks the manifest declaration only, not whether the
 * user granted it.
 */
package com.nornera.android.ads.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Whether an ad may store a picture: the app declares the storage permission that the picture
 * download page asks for.
 */
public final class StorePictureHelper
{
    private StorePictureHelper()
    {
    }

    public static boolean isStorePictureSupported(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permissions, which counts
            // as unsupported.
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the app's own package is not found, the result is treated as no support rather
            // than an error.
            return false;
        }
    }
}
