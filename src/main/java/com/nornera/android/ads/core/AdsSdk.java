/*
 * A singleton Module whose init(context) passes null options to the inherited init. onStart wires
 * the dependencies; onStartInBackground only looks services up through AdsDependencyLocator, so it
 * relies on the bundle that onStart registered. The order inside each method follows that
 * dependency: the bundle is registered before permissions are activated, and SDK is activated
 * last, after config, error upload, error notifier and transmissions have been started.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.private_.AdsConfiguration;
import com.nornera.android.ads.private_.AdsDependencies;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.ads.private_.AdsPermissionsFragment;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.provider.CoreDependencyBundleImpl;
import com.nornera.android.core.serialization.json.PersistentJsonableManager;

import in.ubee.api.UbeeOptions;

/**
 * The ads SDK as one module: init(context) registers its services once (core bundle with the error
 * notifier, ads bundle with config, analytics, ad loading, notifications and options) and then, in
 * the background, fetches the ads configuration and starts the error upload and analytics.
 */
public class AdsSdk extends Module<Object>
{
    /**
     * The only instance; the constructor is private, and AdsModules checks this instance's
     * isValid.
     */
    public static final AdsSdk INSTANCE = new AdsSdk();

    private AdsSdk()
    {
        super("Ads - Sdk");
    }

    public void init(Context context)
    {
        init(context, null);
    }

    @Override
    protected void onStart(Context context, Object options)
    {
        AppContext.set(context);
        PersistentJsonableManager.init(context, Environment.VERSION_CODE);
        // The critical-error config is read from a new AdsConfiguration for this context and
        // handed to the core bundle.
        AdsDependencyLocator.registerDependencyBundle(new AdsDependencies(context, UbeeOptions.getInstance(context),
                new CoreDependencyBundleImpl.Builder()
                        .context(context)
                        .errorConfig(new AdsConfiguration(context).getCriticalErrorConfig())
                        .permissionsFragmentBuilder(AdsPermissionsFragment.createBuilder())
                        .build()));
        Environment.CoreModulesManager.PERMISSIONS.setActive();
    }

    @Override
    protected void onStartInBackground(Context context, Object options)
    {
        AdsDependencyLocator.getConfigHandler().start(null);
        Environment.CoreModulesManager.ERROR_UPLOAD.setActive();
        AdsDependencyLocator.getErrorNotifier2().start();
        AdsDependencyLocator.getAdsModule().restartTransmissions();
        Environment.CoreModulesManager.SDK.setActive();
    }
}
