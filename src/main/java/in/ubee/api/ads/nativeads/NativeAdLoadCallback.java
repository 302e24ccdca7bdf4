/*
 * Adapts the generic ad request callback to native ads: the final onSuccess hands the loaded
 * NativeAdvertisement to onNativeAdLoaded, which every subclass must implement.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import com.nornera.android.ads.core.AdRequestCallback;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.NativeAdvertisement;

/**
 * Callback of a native ad request.
 */
public abstract class NativeAdLoadCallback extends AdRequestCallback<NativeAdvertisement, Void>
{
    public NativeAdLoadCallback(Context context, AdRequestParams params)
    {
        super(context, params);
    }

    protected abstract void onNativeAdLoaded(NativeAdvertisement nativeAd);

    /**
     * Final, so subclasses cannot get around onNativeAdLoaded.
     */
    @Override
    public final void onSuccess(NativeAdvertisement ad)
    {
        onNativeAdLoaded(ad);
    }
}
