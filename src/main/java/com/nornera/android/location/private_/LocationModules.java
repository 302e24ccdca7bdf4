/*
 * Defines the location SDK's startup modules as a fixed dependency graph. The graph runs from main
 * setup through configurable models, error upload, location and geofencing to a final SDK module
 * that depends on all of them. Each module is built from the modules it depends on, so the static
 * fields must stay in this order, because a module created before its dependency would receive
 * null. The SDK module acts as a master switch: every other module is valid only while SDK is
 * valid. Main setup marks SDK invalid when authorization fails or setup throws.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.provider.CoreDependencyBundleImpl;
import com.nornera.android.core.serialization.json.PersistentJsonableManager;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.geofencing.GeofenceTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationModules {

    private static final String LOG_TAG = Logger.makeTag(LocationModules.class);

    public static final LocationModule MAIN = createMainModule();
    public static final LocationModule CONFIGURABLE_MODELS = createConfigurableModelsModule(MAIN);
    public static final LocationModule ERROR_UPLOAD = createErrorUploadModule(MAIN, CONFIGURABLE_MODELS);
    public static final LocationModule LOCATION = createLocationModule(MAIN, CONFIGURABLE_MODELS, ERROR_UPLOAD);
    public static final LocationModule GEOFENCING = createGeofencingModule(MAIN, LOCATION, ERROR_UPLOAD);
    public static final LocationModule SDK = createSdkModule(MAIN, CONFIGURABLE_MODELS, ERROR_UPLOAD, LOCATION, GEOFENCING);

    public static final List<LocationModule> ALL_MODULES;

    static {
        // Lists the modules in the same dependency order as the fields above.
        ALL_MODULES = new ArrayList<>(Arrays.asList(MAIN, CONFIGURABLE_MODELS, ERROR_UPLOAD, LOCATION, GEOFENCING, SDK));
    }

    private static LocationModule createMainModule(LocationModule... dependencies) {
        return new LocationModule("Location - Main", dependencies) {
            @Override
            protected void onStart(Context context, InLocoOptions options) {
                // The app context is set first, because later steps such as the authorization
                // check read AppContext.get().
                AppContext.set(context);

                // Developer debug follows the logging option
                Environment.setDeveloperDebugEnabled(options.isLogEnabled());

                DevLogger.i(context, "Geo Kit 3.3.10 is running");

                // Replaces any cached authentication id with one built from the configured
                // location key, before anything reads the client id.
                AuthenticationIdProvider.resetAuthenticationId(context, options.getLocationKey());

                PersistentJsonableManager.init(
                        context, 30310);
                // Do validations
                LocationChecks.validateManifest(context);
                LocationChecks.checkLibraryDependencies();
                // The registered bundle takes its error config from the SDK config model, and its
                // error reports carry the client id and dev flag from buildLocationParams.
                LocationServices.registerDependencyBundle(
                        new LocationDependencies(
                                context,
                                options,
                                new CoreDependencyBundleImpl.Builder()
                                        .context(context)
                                        .errorConfig(new LocationSdkConfigModel(context)
                                                .buildConfig()
                                                .getCriticalErrorConfig()
                                        )
                                        .extraErrorParams(buildLocationParams(context, options))
                                        .permissionsFragmentBuilder(LocationPermissionsFragment.createFragmentBuilder())
                                        .build()
                        )
                );

                // Without a valid client id, both the location SDK module and the core SDK module
                // are marked invalid, which through isValid disables every other location module.
                if (!LocationChecks.isAuthorized(AppContext.get())) {

                    DevLogger.e("Error: InLoco.init called without any id or secret");

                    // SDK Not authorized, we must set it as invalid.
                    LocationModules.SDK.setInvalid();
                    Environment.CoreModulesManager.SDK.setInvalid();
                }
            }

            @Override
            protected void onError(Throwable error) {
                super.onError(error);
                // We must set SDK Module as invalid, so that all dependent modules don't run.
                LocationModules.SDK.setInvalid();
                Environment.CoreModulesManager.SDK.setInvalid();
            }
        };
    }

    private static LocationModule createConfigurableModelsModule(LocationModule... dependencies) {
        return new LocationModule("Location - Configurable Models", dependencies) {
            @Override
            protected void onStartInBackground(Context context, InLocoOptions options) {
                // Starts the dependency bundle's configurable models, passing null as the
                // argument.
                LocationServices.getLocationDependencies().start(null);
            }
        };
    }

    private static LocationModule createErrorUploadModule(LocationModule... dependencies) {
        return new LocationModule("Location - Error Upload", dependencies) {
            @Override
            protected void onStartInBackground(Context context, InLocoOptions options) {
                // Core error upload is marked active before the location error notifier starts.
                Environment.CoreModulesManager.ERROR_UPLOAD.setActive();
                LocationServices.getErrorNotifier().start();
            }
        };
    }

    private static LocationModule createLocationModule(LocationModule... dependencies) {
        return new LocationModule("Location - Location", dependencies) {
            @Override
            protected void onStartInBackground(Context context, InLocoOptions options) {
                // Location updates start only when tracking is enabled; the config starts either
                // way.
                if (options.isLocationTrackingEnabled()) {
                    LocationUpdateHandler.start(AppContext.get());
                }
                LocationServices.getConfig().start();
            }
        };
    }

    private static LocationModule createGeofencingModule(LocationModule... dependencies) {
        return new LocationModule("Location - Geofencing", dependencies) {
            @Override
            protected void onStartInBackground(Context context, InLocoOptions options) {
                // Geofencing starts only with both a valid client id and tracking enabled.
                if (Validator.clientId(AuthenticationIdProvider.getAuthenticationId(AppContext.get())) && options.isLocationTrackingEnabled()) {
                    GeofenceTracker.start(AppContext.get());
                }
            }
        };
    }


    private static LocationModule createSdkModule(LocationModule... dependencies) {
        return new LocationModule("Location - Sdk", dependencies) {
            @Override
            protected void onStartInBackground(Context context, InLocoOptions options) {
                // Core storage and permissions are activated first, and core SDK is activated
                // last, after the location-update refresh or the hint log.
                Environment.CoreModulesManager.STORAGE.setActive();
                Environment.CoreModulesManager.PERMISSIONS.setActive();
                if (options.isLocationTrackingEnabled()) {
                    LocationUpdateHandler.refresh(AppContext.get());
                }
                else {
                    DevLogger.i(context, "In order to have location updates, enable Background Location Tracking");
                }
                Environment.CoreModulesManager.SDK.setActive();
            }
        };
    }

    public static class LocationModule extends Module<InLocoOptions> {

        public LocationModule(String tag, LocationModule... dependencies) {
            super(tag, dependencies);
        }

        public void initialize(Context context) {
            // Starts the module with the options instance for this context.
            super.init(context, InLocoOptions.getInstance(context));
        }

        @Override
        public boolean isValid() {
            // SDK checks only its own state, while every other module also requires SDK to be
            // valid. For example, LOCATION with a valid own state but an invalid SDK reports
            // false.
            if (this.equals(LocationModules.SDK)) return super.isValid();
            return super.isValid() && LocationModules.SDK.isValid();
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            // Every module error is also passed to the error notifier, with this class's log tag
            // and the SDK module.
            LocationServices.getErrorNotifier().notifyError(LOG_TAG, error, LocationModules.SDK);
        }
    }

    private static Map<String, Serializable> buildLocationParams (Context context, InLocoOptions options)
    {
        // Extra parameters for error reports: the client id, which is empty when unset, and the
        // development flag.
        Map<String, Serializable> map = new HashMap<>();
        map.put("location_app_id", AuthenticationIdProvider.getClientId(context));
        map.put("dev", options.isDevelopmentEnvironment());
        return map;
    }

}
