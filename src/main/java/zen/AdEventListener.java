/*
 * Writes one line to the DirectAd log for each close, open and left-application event, and does
 * nothing else.
 */
package zen;

import com.yandex.mobile.ads.nativeads.NativeAdEventListener;

/**
 * Logs what a Direct ad does after a tap.
 */
public class AdEventListener implements NativeAdEventListener {
    private static final Logger2 log = Logger2.get("DirectAd");

    @Override
    public void onAdClosed() {
        log.log("closed");
    }

    @Override
    public void onAdLeftApplication() {
        log.log("left application");
    }

    @Override
    public void onAdOpened() {
        log.log("opened");
    }
}
