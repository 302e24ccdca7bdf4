package in.ubee.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.support.annotation.NonNull;

import in.ubee.api.ads.core.AdsRequester;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.Ad;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapImage;
import in.ubee.models.Store;
import in.ubee.private_.GpsLocationProvider;
import in.ubee.private_.MapsLocationProvider;
import in.ubee.private_.LocationUpdater;
import in.ubee.private_.RetailDataUploader;
import in.ubee.private_.RetailDataRepository;
import in.ubee.private_.ResponseCallback;
import in.ubee.private_.ErrorUtils;
import in.ubee.private_.ThreadUtils;

import java.util.List;
import java.util.Locale;

/**
 * Principal SDK API.
 */
public final class Ubee {
    /**
     * Static entry points only; instances are never created.
     */
    private Ubee() { }

    /**
     * Initializes the SDK with the supplied options.
     *
     * @param context Any context; its application context is used
     */
    public static void init(@NonNull Context context, UbeeOptions options) {
        // The application context is passed on so the SDK never holds an activity context and
        // keeps it alive.
        SdkInitializer.initialize(context.getApplicationContext(),options,InitSource.Feature.SDK);
    }

    /**
     * Delegates straight to NotificationAdManager, keyed by the given context.
     */
    public static void setNotificationAdEnabled(Context context, boolean notificationEnabled) {
        NotificationAdManager.setEnabled(context,notificationEnabled);
    }

    public static void setNotificationAdRequest(Context context, NotificationAdRequest request) {
        NotificationAdManager.setRequest(context,request);
    }

    public static boolean isNotificationAdEnabled(Context context) {
        return NotificationAdManager.isEnabled(context);
    }

    /**
     * Requests categories supported by Ads from Ad system.
     *
     * @param locale   Location for categories
     * @param listener Receives the request result
     */
    public static void requestAdsCategories(Context context, Locale locale, final CategoriesRequestListener listener) {
        // The result is re-posted through ThreadUtils so the listener runs there rather than on
        // whatever thread the requester calls back on.
        AdsRequester.requestCategories(context, locale, new ResponseCallback<List<Category>>() {
            @Override
            public void onSuccess(final List<Category> result) {
                // Success and failure both go through the same post, so listener callbacks keep
                // one threading rule.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onError(final ErrorUtils error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The internal ErrorUtils is turned into a public exception type before it
                        // reaches the listener.
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                    }
                });
            }
        });
    }

    /**
     * Returns list of {@link Retail} data.
     *
     * @param listener Receives the request result.
     */
    public static void requestRetails(Context context, final RetailsRequestListener listener) {
        // Same callback pattern as requestAdsCategories: the result is posted through ThreadUtils
        // and errors are mapped by ExceptionMapping.
        RetailDataRepository.requestRetails(context, new ResponseCallback<List<Retail>>() {
            @Override
            public void onSuccess(final List<Retail> result) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onError(final ErrorUtils error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                    }
                });
            }
        });
    }

    /**
     * Returns list of nearest retails for an offer, searched by user coordinates.
     *
     * @param ad            Particular offer.
     * @param userLatitude  User latitude.
     * @param userLongitude User longitude.
     * @param limit         Limit passed to the request.
     * @param listener      Receives the request result.
     */
    public static void requestNearestRetailsByOffer(Context context, Ad ad, double userLatitude, double userLongitude, int limit, final RetailsRequestListener listener) {
        // The limit and coordinates are passed through unchecked; range handling is left to
        // AdsRequester.
        AdsRequester.requestNearestRetailsByOffer(context, ad, userLatitude, userLongitude, limit, new ResponseCallback<List<Retail>>() {
            @Override
            public void onSuccess(final List<Retail> result) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onError(final ErrorUtils error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                    }
                });
            }
        });
    }

    /**
     * Returns retail brand logo image, using the cache.
     *
     * @param retailId Retail id
     * @param listener Receives the request result.
     * @return Request for the running process.
     */
    public static Request requestRetailImage(Context context, String retailId, final ImageRequestListener listener) {
        // Overload that always uses the cache.
        return requestRetailImage(context, retailId, true, listener);
    }

    /**
     * Returns retail brand logo image.
     *
     * @param retailId Retail id
     * @param useCache If false, image will be fetched without caching.
     * @param listener Receives the request result.
     * @return Request for the running process.
     */
    public static Request requestRetailImage(Context context, String retailId, boolean useCache, final ImageRequestListener listener) {
        // The returned Request comes from the repository, so callers can hold on to the running
        // process.
        return RetailDataRepository.requestRetailImage(context, retailId, useCache, new ResponseCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap result) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onError(final ErrorUtils error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                    }
                });
            }
        });
    }

    /**
     * Returns retail brand logo thumbnail, using the cache.
     *
     * @param retailId Retail id
     * @param listener Receives the request result.
     * @return Request for the running process.
     */
    public static Request requestRetailImageThumbNail(Context context, String retailId, final ImageRequestListener listener) {
        // The capital N in this name differs from the overload below; both names are part of the
        // public API.
        return requestRetailImageThumbnail(context, retailId, true, listener);
    }

    /**
     * Returns retail brand logo thumbnail.
     *
     * @param retailId Retail id
     * @param useCache If false, image will be fetched without caching.
     * @param listener Receives the request result.
     * @return Request for the running process.
     */
    public static Request requestRetailImageThumbnail(Context context, String retailId, boolean useCache, final ImageRequestListener listener) {
        // The thumbnail follows the same callback pattern as the full logo image.
        return RetailDataRepository.requestRetailImageThumbnail(context, retailId, useCache, new ResponseCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap result) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onError(final ErrorUtils error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                    }
                });
            }
        });
    }

    /**
     * Returns list of retail maps.
     *
     * @param retailId Retail id
     * @param listener Receives the request result.
     * @return Request for the running process.
     */
    public static Request requestMaps(Context context, String retailId, final RetailMapsRequestListener listener) throws UbeeAPIException {
        // Declares UbeeAPIException, although only the repository call could raise it; callback
        // errors still go to the listener.
        return RetailDataRepository.requestMaps(context, retailId, new ResponseCallback<List<RetailMap>>() {
            @Override
            public void onSuccess(final List<RetailMap> result) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onError(final ErrorUtils error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                    }
                });
            }
        });
    }

    /**
     * Returns image for one particular retail {@link RetailMap}, using the cache.
     *
     * @param retailId Map retail id
     * @param mapId    Particular map id
     * @param listener Receives the request result.
     * @return Request for the running process.
     */
    public static Request requestMapImage(Context context, String retailId, String mapId, final RetailMapImageRequestListener listener) {
        // Overload that always uses the cache.
        return requestMapImage(context, retailId, mapId, true, listener);
    }

    /**
     * Returns image for one particular retail {@link RetailMap}
     *
     * @param retailId Map retail id
     * @param mapId    Particular map id
     * @param useCache If false, image will be fetched without caching.
     * @param listener Receives the request result.
     * @return Request for the running process.
     */
    public static Request requestMapImage(Context context, String retailId, String mapId, boolean useCache, final RetailMapImageRequestListener listener) {
        // Both retailId and mapId are needed to identify the map image.
        return RetailDataRepository.requestMapImage(context, retailId, mapId, useCache, new ResponseCallback<RetailMapImage>() {
            @Override
            public void onSuccess(final RetailMapImage result) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onError(final ErrorUtils error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                    }
                });
            }
        });
    }

    /**
     * Returns list of {@link Store} data for particular retail brand.
     *
     * @param retailId Map retail id.
     * @param locale   Location for stores.
     * @param listener Receives the request result.
     * @return Request for the running process.
     */
    public static Request requestStores(Context context, String retailId, Locale locale, final StoresRequestListener listener) {
        // The locale is passed to the repository unchanged.
        return RetailDataRepository.requestStores(context, retailId, locale, new ResponseCallback<List<Store>>() {
            @Override
            public void onSuccess(final List<Store> result) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onError(final ErrorUtils error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                    }
                });
            }
        });
    }

    /**
     * Start receiving maps location updates.
     * To stop them use {@link #removeMapsLocationUpdates(Context, LocationListener)}
     *
     * @param listener Receives the locations.
     */
    public static void requestMapsLocationUpdates(Context context, LocationListener listener) {
        // A new MapsLocationProvider is made on each call; stopping is keyed only by the listener
        // instance.
        LocationUpdater.requestLocationUpdates(context, listener, new MapsLocationProvider());
    }

    /**
     * Stop receiving location updates with supplied listener.
     *
     * @param listener Set on {@link #requestMapsLocationUpdates(Context, LocationListener)}. Must be the same instance.
     */
    public static void removeMapsLocationUpdates(Context context, LocationListener listener) {
        // The same listener instance given to requestMapsLocationUpdates must be passed here.
        LocationUpdater.removeLocationUpdates(context, listener);
    }

    /**
     * Request a single maps location.
     *
     * @param listener Receives the location.
     */
    public static void requestMapsLocation(Context context, LocationListener listener) {
        // A single fix from the maps provider, unlike requestLocation, which uses GPS.
        LocationUpdater.requestSingleLocation(context, listener, new MapsLocationProvider());
    }

    public static void requestLocation(Context context, LocationListener listener) {
        // A single fix from the GPS provider.
        LocationUpdater.requestSingleLocation(context, listener, new GpsLocationProvider());
    }

    /**
     * Unlike the other requests, results go to the listener directly from the uploader, not
     * through ThreadUtils.
     */
    public static void uploadRetailData(Context context, String retailName, Address address, final RetailDataUploadListener listener) {
        // Any Throwable, errors included, is caught here, so this method never throws to the
        // caller.
        try {
            RetailDataUploader.upload(context,retailName,address,listener);
        } catch (Throwable error) {
            // The mapped exception is discarded, and the listener is not told of the failure.
            ExceptionMapping.parseException(error);
        }
    }
}
