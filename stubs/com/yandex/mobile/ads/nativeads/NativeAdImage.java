/* Stand-in for Yandex Mobile Ads 2.x (not served by Maven Central): only the members the news feed (com.yandex) calls; it never delivers an ad. */
package com.yandex.mobile.ads.nativeads;

public class NativeAdImage {
    private int height;

    public int getHeight() {
        return height;
    }
}
