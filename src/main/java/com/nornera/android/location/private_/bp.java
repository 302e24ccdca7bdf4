/*
 * Returns drawable resource ids for the user-position pins drawn on the indoor map. Neither method
 * reads its Context, and both ids come from the core module's R class.
 */
package com.nornera.android.location.private_;

import android.content.Context;

/**
 * The pictures of the user's position on an indoor map: a is the pin with a heading arrow, b the
 * plain pin. The SDK's own pictures are not in the tree; these name plain placeholders.
 */
public class bp
{
    public static int a(Context context)
    {
        return com.nornera.android.core.R.drawable.ilm_user_arrow_pin;
    }

    public static int b(Context context)
    {
        return com.nornera.android.core.R.drawable.ilm_user_pin;
    }
}
