/*
 * Plain ad data with package-private fields, so only code in this package fills them. Getters
 * return the fields as set, including null strings and a 0 rating.
 */
package com.garleno.sdk.nativeads;

import java.util.List;

/** One ad of the GarleNo online API, as OnlineApiToNativeAdInfoConverter reads it. */
public class NativeAdInfo {

    String title;
    String text;
    String cta;
    double starRating;
    String iconImageUrl;
    String mainImageUrl;
    String storeUrl;
    /**
     * getImpressionUrls returns this list itself, so changes made by a caller reach the ad.
     */
    List<String> impressionUrls;
    String clickUrl;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCta() {
        return cta;
    }

    public double getStarRating() {
        return starRating;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }
}
