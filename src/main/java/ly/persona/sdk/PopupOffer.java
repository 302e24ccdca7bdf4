/*
 * Reads a popup offer from a server answer; NativeCacheManager.cache later swaps the campaign url
 * for a stored copy of the page.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

/** A popup offer: the page to show and where a click is tracked. */
final class PopupOffer {

    String impressionId;
    String trackingUrl;
    OfferCampaign campaign;

    static final class OfferCampaign {
        String url;

        String getUrl() {
            return url;
        }
    }

    static PopupOffer parse(JSONObject json) {
        PopupOffer offer = new PopupOffer();
        offer.impressionId = json.optString("impressionId", null);
        offer.trackingUrl = json.optString("trackingUrl", null);
        offer.campaign = new OfferCampaign();
        offer.campaign.url = json.optString("url", null);
        return offer;
    }

    static boolean isValid(PopupOffer offer) {
        // parse always creates a campaign, so for parsed offers only a missing or empty
        // impressionId fails this check.
        return offer != null && offer.campaign != null && !TextUtils.isEmpty(offer.impressionId);
    }
}
