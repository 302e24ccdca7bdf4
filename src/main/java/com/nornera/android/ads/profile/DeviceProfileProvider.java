/*
 * Builds a fresh DeviceProfile on each call through UserRequestParamsFactory, using the time
 * provider and screen helper from AdsDependencyLocator. Nothing is cached here.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.core.profile.UserRequestParamsFactory;

/**
 * Reads the device profile now (off the main thread: it reads the advertising id).
 */
public final class DeviceProfileProvider
{
    private DeviceProfileProvider()
    {
    }

    public static DeviceProfile getProfile(Context context)
    {
        return new UserRequestParamsFactory<DeviceProfile>(DeviceProfile.class, AdsDependencyLocator.getTimeProvider2(),
                AdsDependencyLocator.getScreenHelper2()).getUserRequestParams(context);
    }
}
