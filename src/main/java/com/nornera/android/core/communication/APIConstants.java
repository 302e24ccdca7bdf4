/*
 * Supplies the RestfulMethod for critical error uploads; every call builds a new instance.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.util.RestfulMethod;

public final class APIConstants
{
    private APIConstants()
    {
    }

    public static RestfulMethod criticalErrorM()
    {
        return new RestfulMethod(1, "https://sdk-errors.adsdk.example/v1");
    }
}
