/*
 * canHandle and handle share parse, which accepts only "intent:" urls. handle prefers an app that
 * takes the intent and falls back to viewing browser_fallback_url. It returns false when the url
 * is not an intent, when nothing can take it, or when starting an activity throws
 * ActivityNotFoundException.
 */
package com.nornera.android.ads.private_;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.profile.Device;

import java.net.URISyntaxException;

/**
 * Links that are a whole intent ("intent:...#Intent;...;end"): they open the app the intent
 * names, or its fallback url.
 */
public final class ExtendedSchemeHandler
{
    private ExtendedSchemeHandler()
    {
    }

    public static boolean canHandle(Context context, String url)
    {
        Intent intent = parse(url);
        return intent != null && (Device.canHandleIntent(context, intent) || intent.getStringExtra("browser_fallback_url") != null);
    }

    public static boolean handle(Context context, String url)
    {
        Intent intent = parse(url);
        if (intent == null)
        {
            return false;
        }
        // NEW_TASK is required because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            if (Device.canHandleIntent(context, intent))
            {
                context.startActivity(intent);
                return true;
            }
            // Read from the parsed intent's extras; it is used only when no app can handle the
            // intent itself.
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (fallback != null)
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(fallback)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        }
        catch (ActivityNotFoundException ignored)
        {
        }
        return false;
    }

    private static Intent parse(String url)
    {
        if (url == null || !url.startsWith("intent:"))
        {
            return null;
        }
        try
        {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Adding CATEGORY_BROWSABLE and clearing the component and selector limit the intent
            // to activities that accept browsable links, so the url cannot name an exact component
            // to start.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }
        catch (URISyntaxException e)
        {
            return null;
        }
    }
}
