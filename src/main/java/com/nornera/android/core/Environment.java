/*
 * Holds process-wide build flags, version values and debug switches, plus the four core modules of
 * the SDK. The production check goes through a replaceable instance so tests can swap it with
 * setInstance, and reset puts back a fresh instance and returns every core module to valid and
 * inactive. Each core module other than SDK counts as valid only while SDK is also valid, so
 * invalidating SDK disables the others.
 */
package com.nornera.android.core;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.SaltedDelayedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Environment
{

    public final static boolean JSON_REFLECTION_DEBUG = false;

    public static final boolean DEBUG_CRITICAL_ERROR = true;

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 30310;

    public static final String VERSION_NAME = "3.3.10";

    /**
     * Generated once when the class loads, so it is constant for the life of the process and
     * differs between launches.
     */
    public static final String SESSION_IDENTIFIER = UUID.randomUUID().toString();

    /**
     * Starts as true, so debugDeveloper returns true until setDeveloperDebugEnabled(false) is
     * called.
     */
    private static boolean developerDebugEnabled = true;

    private static Environment instance = new Environment();

    static
    {
        switch (2)
        {
            case 0:
                SaltedDelayedTask.setDebugEnabled(true);
                break;
            default:
                break;
        }
    }

    private Environment()
    {
    }

    public static boolean isProductionEnvironment()
    {
        // Delegates to the current instance so a test double installed through setInstance can
        // change the answer.
        return instance.isProductionEnvironmentInstance();
    }

    public boolean isProductionEnvironmentInstance()
    {
        return true;
    }

    public static void setDeveloperDebugEnabled(boolean enabled)
    {
        Environment.developerDebugEnabled = enabled;
    }

    public static boolean isCommunicationDebug()
    {
        return DEBUG;
    }

    /**
     * Returns whether debugging is enabled.
     *
     * @return true if debugging is enabled.
     */
    public static boolean debugDeveloper()
    {
        return developerDebugEnabled || DEBUG;
    }

    @VisibleForTesting
    public static void setInstance(Environment instance)
    {
        Environment.instance = instance;
    }

    @VisibleForTesting
    public static void reset()
    {
        instance = new Environment();
        // Module state is static, so it must be reset here too or flags from one test would carry
        // into the next.
        CoreModulesManager.reset();
    }

    public static final class CoreModulesManager
    {
        public static final CoreModule SDK = new CoreModule("Sdk");
        public static final CoreModule ERROR_UPLOAD = new CoreModule("Error Upload");
        public static final CoreModule PERMISSIONS = new CoreModule("Permission");
        public static final CoreModule STORAGE = new CoreModule("Storage");

        /**
         * Copied into an ArrayList, so the list is mutable; reset walks whatever it holds.
         */
        public static final List<CoreModule> MODULES = new ArrayList<CoreModule>(Arrays.asList(SDK, ERROR_UPLOAD, PERMISSIONS, STORAGE));

        public static void reset()
        {
            for (CoreModule module : MODULES)
            {
                module.setValid();
                module.setInactive();
            }
        }
    }

    public static class CoreModule extends Module<Object>
    {

        public CoreModule(String name)
        {
            super(name);
        }

        @Override
        public boolean isValid()
        {
            // SDK is the root dependency, so checking it here would recurse into itself forever.
            if (this == CoreModulesManager.SDK)
            {
                // The SDK module does not check itself as a dependency
                return super.isValid();
            }
            else
            {
                // A non-SDK module stays unusable while SDK is invalid, even if its own flag is
                // still valid.
                return super.isValid() && CoreModulesManager.SDK.isValid();
            }

        }

        @Override
        public boolean requiresInitialization()
        {
            // PERMISSIONS returns false, so needsInitialization is false for it and init on it
            // does nothing.
            return !this.equals(CoreModulesManager.PERMISSIONS);

        }

    }

}
