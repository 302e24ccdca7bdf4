/*
 * Declares the services a core bundle hands out: error notification, permissions, user
 * applications, time, scheduling, memory cache and screen helpers. As a DependencyBundle it can be
 * registered with DependencyProvider under a key and fetched back by callers.
 */
package com.nornera.android.core.provider;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.profile.UserApplicationsManager;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.util.MemoryCache;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.time.TimeProvider;

public interface CoreDependencyBundle extends DependencyBundle
{
    ErrorNotifier getErrorNotifier();

    PermissionsHandler getPermissionsHandler();

    UserApplicationsManager getUserApplicationsManager();

    TimeProvider getTimeProvider();

    Scheduler getScheduler();

    MemoryCache getMemoryCache();

    ScreenHelper getScreenHelper();


}
