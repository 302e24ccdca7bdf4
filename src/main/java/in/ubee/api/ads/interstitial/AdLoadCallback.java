/*
 * Turns a successful ad request into a loaded web view. onSuccess moves to the main thread, builds
 * an AdWebView, attaches a listener and loads the ad's HTML. Subclasses implement only onAdLoaded,
 * which runs once the page has finished loading. A load error is recorded on the view and then
 * reported through the inherited onError, so the subclass hears of exactly one outcome.
 */
package in.ubee.api.ads.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdRequestCallback;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.core.util.ThreadPool;

import in.ubee.api.ads.AdError;
import in.ubee.api.ui.views.AdWebView;

/**
 * Loads a display ad for a full-screen view: once the ad server answers, its content is rendered
 * into a new web view, which is handed on when it has loaded.
 */
public abstract class AdLoadCallback extends AdRequestCallback<DisplayAdvertisement, Void>
{
    public AdLoadCallback(Context context, AdRequestParams params)
    {
        super(context, params);
    }

    public abstract void onAdLoaded(DisplayAdvertisement ad, AdWebView adWebView);

    /**
     * Final, so a subclass cannot skip the web view step and gets the ad only through onAdLoaded.
     */
    @Override
    public final void onSuccess(final DisplayAdvertisement ad)
    {
        // Android requires web views to be created and used on the main thread, and the request's
        // answer may arrive on another thread.
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                AdWebView view = new AdWebView(getContext());
                view.setAdWebViewClient(new AdWebView.AdListener()
                {
                    @Override
                    public void onLoaded(@NonNull AdWebView adWebView)
                    {
                        // The load is recorded before the subclass is told, so it is tracked even
                        // if onAdLoaded throws.
                        adWebView.trackLoaded();
                        onAdLoaded(ad, adWebView);
                    }

                    @Override
                    public void onError(@NonNull AdWebView adWebView, @NonNull AdError error, String errorMessage, String url)
                    {
                        adWebView.trackError(error, errorMessage);
                        // Qualified so that it reaches the callback's own one-argument onError.
                        // Inside the listener, the unqualified name would find only the listener's
                        // four-argument method.
                        AdLoadCallback.this.onError(error);
                    }
                });
                view.loadHtmlAd(ad);
            }
        });
    }
}
