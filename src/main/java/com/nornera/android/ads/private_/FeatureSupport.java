package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Utils;

import java.util.HashMap;

/**
 * @exclude
 *
 * Utility class for checking which web features are supported.
 *
 */
public final class FeatureSupport
{

    /**
     * Built on the first call with a usable activity or view, then shared for the process; later
     * arguments are ignored.
     */
    private static HashMap<WebFeature, Boolean> featureSupport;

    /**
     * Check if calendar feature is supported.
     */
    public static boolean isCalendarSupported(Context context)
    {
        return CalendarHelper.isCalendarSupported(context);
    }

    /**
     * Check if inline video feature is supported, i.e. the view hierarchy and the window are hardware accelerated.
     */
    public static boolean isInlineVideoSupported(Activity activity, View viewportView)
    {
        boolean supported = false;

        if(activity == null || viewportView == null)
        {
            return supported;
        }

        View view = viewportView;
        // Walks up from the viewport view; the first view without acceleration ends the walk with
        // false.
        do
        {
            if(view.isHardwareAccelerated())
            {
                // At the root view, the answer depends on the window also carrying
                // FLAG_HARDWARE_ACCELERATED.
                if(!(view.getParent() instanceof View))
                {
                    supported = activity.getWindow() != null && Utils.bitMaskContainsFlag(activity.getWindow().getAttributes().flags, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    break;
                }

                view = (View)view.getParent();
            }
            else
            {
                break;
            }
        }
        while(true);

        return supported;
    }

    /**
     * Check if store picture feature is supported.
     */
    public static boolean isStorePictureSupported(Context context)
    {
        return StorePictureHelper.isStorePictureSupported(context);
    }

    /**
     * Check if tel is supported by some installed app.
     */
    private static boolean isTelSupported(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"));

        return Device.canHandleIntent(context, intent);
    }

    /**
     * Check if sms is supported by some installed app.
     */
    private static boolean isSmsSupported(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));

        return Device.canHandleIntent(context, intent);
    }

    /**
     * Return a hash map containing the supported features based on the current activity or webview context.
     * The result is computed once and cached.
     * It may return null if you call with activity and webview being null.
     */
    public static HashMap<WebFeature, Boolean> getSupportedFeatures(Activity activity, WebView view)
    {
        // Not synchronized; two threads arriving together may each build a map, and the last one
        // assigned wins.
        if (featureSupport == null)
        {
            if(activity == null && view == null)
            {
                return null;
            }

            // The activity is preferred as context; view is non-null here because both being null
            // returned early.
            Context context = activity == null ? view.getContext() : activity;

            // With a null activity this is always false, and that false stays cached.
            boolean inlineVideoSupport = isInlineVideoSupported(activity, view);

            featureSupport = new HashMap<WebFeature, Boolean>(WebFeature.values().length);
            featureSupport.put(WebFeature.CALENDAR, isCalendarSupported(context));
            featureSupport.put(WebFeature.INLINE_VIDEO, inlineVideoSupport);
            featureSupport.put(WebFeature.STORE_PICTURE, isStorePictureSupported(context));
            featureSupport.put(WebFeature.TEL, isTelSupported(context));
            featureSupport.put(WebFeature.SMS, isSmsSupported(context));
        }

        return featureSupport;
    }
}
