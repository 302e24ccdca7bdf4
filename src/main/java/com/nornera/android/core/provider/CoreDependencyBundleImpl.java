/*
 * Builds the core bundle once and hands out the same service instances through its getters. The
 * Builder gathers context, error config, extra error parameters and a permissions fragment
 * builder. The constructor then wires the services in dependency order: the time provider feeds
 * the error manager, and the error manager feeds the permissions manager.
 */
package com.nornera.android.core.provider;

import android.content.Context;

import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.profile.UserApplicationsManager;
import com.nornera.android.core.profile.UserApplicationsManagerImpl;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.schedulers.SchedulerImpl;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.MemoryCache;
import com.nornera.android.core.util.MemoryCacheImpl;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.ScreenHelperImpl;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.util.time.TimeProviderImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CoreDependencyBundleImpl implements CoreDependencyBundle
{

    private final TimeProvider timeProvider;

    private final ErrorNotifier errorNotifier;

    private final PermissionsHandler permissionsHandler;

    private final UserApplicationsManager userApplicationsManager;

    private final Scheduler scheduler;

    private final MemoryCache memoryCache;

    private final ScreenHelper screenHelper;

    /**
     * Private, so instances come only from Builder.build, which has already checked the config and
     * context and replaced a null extra-parameter map.
     */
    private CoreDependencyBundleImpl(Builder builder)
    {
        // Created first because CriticalErrorManager takes it in its constructor.
        timeProvider = new TimeProviderImpl();

        CriticalErrorManager errorManager = new CriticalErrorManager(builder.context, builder.errorConfig, timeProvider);

        // Copies each extra parameter into the error manager one entry at a time. build() replaces
        // a null map with an empty one, so this loop can run zero times but never dereferences
        // null.
        Iterator<Map.Entry<String, Serializable>> iterator = builder.extraErrorParams.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = iterator.next();
            errorManager.addExtraParam((String) entry.getKey(), (Serializable) entry.getValue());
        }
        // The same CriticalErrorManager instance is exposed through getErrorNotifier and passed to
        // PermissionsManager, so both report errors through one notifier.
        errorNotifier = errorManager;

        // Must come after errorNotifier is assigned; permissionsFragmentBuilder is passed as given
        // and build() never checks it.
        permissionsHandler = new PermissionsManager(errorNotifier, builder.permissionsFragmentBuilder);

        userApplicationsManager = new UserApplicationsManagerImpl(builder.context);

        // The scheduler gets its own JobSchedulerWrapper and AlarmHelper, both created here and
        // not reachable through any getter.
        scheduler = new SchedulerImpl(builder.context, new JobSchedulerWrapper(), new AlarmHelper(builder.context));

        memoryCache = new MemoryCacheImpl(builder.context);

        screenHelper = new ScreenHelperImpl(builder.context);
    }

    @Override
    public ErrorNotifier getErrorNotifier()
    {
        return errorNotifier;
    }

    @Override
    public PermissionsHandler getPermissionsHandler()
    {
        return permissionsHandler;
    }

    @Override
    public UserApplicationsManager getUserApplicationsManager()
    {
        return userApplicationsManager;
    }

    @Override
    public TimeProvider getTimeProvider()
    {
        return timeProvider;
    }

    @Override
    public Scheduler getScheduler()
    {
        return scheduler;
    }

    @Override
    public MemoryCache getMemoryCache()
    {
        return memoryCache;
    }

    @Override
    public ScreenHelper getScreenHelper()
    {
        return screenHelper;
    }

    /**
     * Fields are package-private and read directly by the outer constructor. Each setter returns
     * this, so calls can be chained before build().
     */
    public static class Builder
    {

        DataControllerConfig errorConfig;

        Map<String, Serializable> extraErrorParams;

        FragmentBuilder permissionsFragmentBuilder;

        Context context;

        public Builder errorConfig(DataControllerConfig errorConfig)
        {
            this.errorConfig = errorConfig;
            return this;
        }

        public Builder extraErrorParams(Map<String, Serializable> extraParams)
        {
            extraErrorParams = extraParams;
            return this;
        }

        public Builder permissionsFragmentBuilder(FragmentBuilder fragmentBuilder)
        {
            this.permissionsFragmentBuilder = fragmentBuilder;
            return this;
        }

        public Builder context(Context context)
        {
            this.context = context;
            return this;
        }

        /**
         * Only errorConfig and context are passed to Validator.notNull; the other fields may stay
         * unset.
         */
        public CoreDependencyBundleImpl build()
        {
            Validator.notNull(errorConfig, "Error Config");
            Validator.notNull(context, "Context");

            // A missing map becomes an empty HashMap, so callers can skip extraErrorParams
            // entirely.
            if (extraErrorParams == null)
            {
                extraErrorParams = new HashMap<String, Serializable>();
            }

            return new CoreDependencyBundleImpl(this);
        }
    }

}
