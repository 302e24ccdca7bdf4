/*
 * Static routes from SDK code to the error notifier from AdsDependencyLocator. The three overloads
 * differ only in what they pass on: a feature's module with an explicit critical flag, a feature's
 * module with no flag at all, or the plain ADS module marked as not critical.
 */
package in.ubee.private_;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.AdsDependencyLocator;

import in.ubee.api.InitSource;

/**
 * Reports a failure of a part of the SDK to the ads error notifier; a critical one switches that
 * part off.
 */
public final class ErrorLogger
{
    private ErrorLogger()
    {
    }

    public static void log(String tag, Throwable error, InitSource.Feature feature, boolean critical)
    {
        AdsDependencyLocator.getErrorNotifier2().notifyError(tag, error, feature.getModule(), critical);
    }

    public static void log(String tag, Throwable error, InitSource.Feature feature)
    {
        AdsDependencyLocator.getErrorNotifier2().notifyError(tag, error, feature.getModule());
    }

    public static void log(String tag, Throwable error)
    {
        AdsDependencyLocator.getErrorNotifier2().notifyError(tag, error, AdsModules.ADS, false);
    }
}
