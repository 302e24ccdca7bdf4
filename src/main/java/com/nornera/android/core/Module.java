/*
 * Starts a module and its dependencies in two phases: init gathers every module in the dependency
 * graph that still needs starting, runs their onStart hooks on the calling thread, then runs their
 * onStartInBackground hooks in one ThreadPool task. Each phase has its own flag and lock, so each
 * hook runs at most once per module until setInactive clears the flags. A hook that throws marks
 * its module invalid and reports through onError, and an invalid module is skipped by later init
 * calls.
 */
package com.nornera.android.core;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Module<T>
{

    private String name;

    private List<Module<T>> dependencies;

    private static final String logTag = Logger.makeTag(Module.class);

    private AtomicBoolean valid = new AtomicBoolean(true);

    /**
     * Set only after onStart returns without throwing, so a failed start can be retried once the
     * module is made valid again.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    private AtomicBoolean backgroundStarted = new AtomicBoolean(false);

    private final Object startLock = new Object();

    private final Object backgroundLock = new Object();

    @SafeVarargs
    public Module(String name, Module<T>... dependencies)
    {
        this.name = name;
        this.dependencies = Arrays.asList(dependencies);
    }

    public boolean isValid()
    {
        boolean isValid = false;

        // Validity needs both the device SDK check and the valid flag; an unsupported device logs
        // a warning and reports false whatever the flag holds.
        if (!Validator.isValidSDKVersion())
        {
            DevLogger.w(String.format(Locale.US, "This device SDK version is below the minimum required version. Minimum: %s, Current %s", 14, Build.VERSION.SDK_INT));
        }
        else
        {
            isValid = valid.get();
        }

        return isValid;
    }

    /**
     * Returns true at most once: a valid module is marked invalid on the way out, so a second call
     * returns false until setValid.
     */
    public boolean isValidAndInvalidate()
    {
        boolean isValid = false;

        if (isValid() == true)
        {
            setInvalid();
            isValid = true;
        }

        return isValid;
    }

    public void setInactive()
    {
        started.set(false);
        backgroundStarted.set(false);
    }

    public void setActive()
    {
        started.set(true);
        backgroundStarted.set(true);
    }

    public boolean isActive()
    {
        // Needs both phases done; a module whose background hook has not finished yet is still
        // inactive and can be gathered again by another init.
        return started.get() && backgroundStarted.get();
    }

    private void markStarted()
    {
        started.set(true);
    }

    private boolean isStarted()
    {
        return started.get();
    }

    private void markBackgroundStarted()
    {
        backgroundStarted.set(true);
    }

    private boolean isBackgroundStarted()
    {
        return backgroundStarted.get();
    }

    public void setInvalid()
    {
        valid.set(false);
    }

    public void setValid()
    {
        valid.set(true);
    }

    public boolean requiresInitialization()
    {
        return true;
    }

    private boolean needsInitialization()
    {
        return !isActive() && isValid() && requiresInitialization();
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public final void init(final Context context, final T options)
    {
        // Guards on the receiving module only; if it is already active, its dependencies are not
        // gathered either, even if some of them still need starting.
        if (needsInitialization())
        {
            final LinkedHashSet<Module<T>> pending = getPendingDependencies();

            // The set is in dependency-first order, so each module's onStart sees its dependencies
            // already started.
            for (Module<T> module : pending)
            {
                module.runOnStart(context, options);
            }

            // One background task runs the whole list in order, so background hooks also follow
            // dependency order but finish after init returns.
            ThreadPool.executeInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    for (Module<T> module : pending)
                    {
                        module.runOnStartInBackground(context, options);
                    }
                }
            });
        }
    }

    private void runOnStart(Context context, T options)
    {
        synchronized (startLock)
        {
            try
            {
                // Checked under the lock, so two threads calling init at once cannot both run
                // onStart for the same module.
                if (isValid() && !isStarted())
                {
                    onStart(context, options);
                    markStarted();
                }
            }

            catch (Throwable throwable)
            {
                // Invalidating first stops both phases from running again for this module.
                setInvalid();
                onError(throwable);
            }
        }
    }

    private void runOnStartInBackground(Context context, T options)
    {
        synchronized (backgroundLock)
        {
            try
            {
                if (isValid() && !isBackgroundStarted())
                {
                    onStartInBackground(context, options);
                    markBackgroundStarted();
                }
            }

            catch (Throwable throwable)
            {
                setInvalid();
                onError(throwable);
            }
        }
    }

    protected void onStart(Context context, T options)
    {

    }

    protected void onStartInBackground(Context context, T options)
    {

    }

    protected void onError(Throwable throwable)
    {
        DevLogger.e("Module " + name + " failed to initialize. Error: " + throwable.getLocalizedMessage());
    }

    private LinkedHashSet<Module<T>> getPendingDependencies()
    {

        LinkedHashSet<Module<T>> pending = new LinkedHashSet<>();

        collectDependencies(pending, new HashSet<Module<T>>());

        return pending;

    }

    /**
     * Depth-first walk that adds a module only after all its dependencies. Example: A depends on B
     * and B on C gives C, B, A. Marking a module visited before recursing stops cycles and shared
     * dependencies from being walked twice.
     */
    private void collectDependencies(LinkedHashSet<Module<T>> pending, HashSet<Module<T>> visited)
    {

        visited.add(this);

        for (Module<T> module : dependencies)
        {
            if (!visited.contains(module))
            {
                module.collectDependencies(pending, visited);
            }
        }

        // A module that needs no start is left out, but its dependencies were still walked above
        // and may be added.
        if (needsInitialization())
        {
            pending.add(this);
        }

    }

}
