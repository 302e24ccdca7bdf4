/*
 * Builds VIEW intents for a URI, video or image, and the launch intent of the app's own package.
 * Each adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, since Android requires a
 * new task to start an activity from such a context.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class IntentUtils
{

    private IntentUtils()
    {

    }

    public static Intent getIntentForMainActivity(Context context)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @NonNull
    public static Intent getIntentForUri(Context context, String uriString)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));

        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @NonNull
    public static Intent getIntentForVideo(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = buildMimeType("video/*", MimeTypeMap.getFileExtensionFromUrl(url));
        intent.setDataAndType(Uri.parse(url), mimeType);

        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @NonNull
    public static Intent getIntentForImage(Context context, Uri url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = buildMimeType("image/*", MimeTypeMap.getFileExtensionFromUrl(url.toString()));
        intent.setDataAndType(url, mimeType);

        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }
    private static String buildMimeType(@NonNull String mimeTypeTemplate, @Nullable String extension)
    {
        if (!TextUtils.isEmpty(extension))
        {
            // Lowercases the whole result with a fixed locale, so the output does not depend on
            // the device language.
            mimeTypeTemplate = mimeTypeTemplate
                    .replace("*", extension)
                    .toLowerCase(Locale.US);
        }

        return mimeTypeTemplate;
    }
}
