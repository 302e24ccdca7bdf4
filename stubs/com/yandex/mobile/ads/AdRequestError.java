/* Stand-in for Yandex Mobile Ads 2.x (not served by Maven Central): only the members the news feed (com.yandex) calls; it never delivers an ad. */
package com.yandex.mobile.ads;

public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
