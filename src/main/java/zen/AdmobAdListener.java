/*
 * Reports only load failures to its AdmobAdsManager, passing the manager's ad unit id and a block
 * time in milliseconds.
 */
package zen;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.yandex.common.ads.admob.AdmobAdsManager;

/**
 * Hears an AdMob native ad load fail and tells the ads manager, which blocks the placement
 * for a while (an hour when there is no fill, a minute otherwise).
 */
public class AdmobAdListener extends AdListener {
    private final AdmobAdsManager manager;

    public AdmobAdListener(AdmobAdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Only ERROR_CODE_NO_FILL gets the long block; every other code, such as a network error,
        // gets the short one.
        long block = errorCode == AdRequest.ERROR_CODE_NO_FILL ? 3600000L : 60000L;
        AdmobAdsManager.notifyAdFailedToLoad(manager, AdmobAdsManager.getAdUnitId(manager), block);
    }
}
