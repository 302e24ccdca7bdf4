/*
 * Guard run before a banner asks for an ad: it throws unless the view's type is non-null and is
 * either a display type or SMART_BANNER.
 */
package in.ubee.private_;

import in.ubee.api.ads.AdView;
import in.ubee.api.exception.AdvertisementRequestException;

/**
 * Checks that a banner can ask for an ad: it needs a display ad type.
 */
public final class AdRequestValidator
{
    private AdRequestValidator()
    {
    }

    public static void validate(AdView adView) throws AdvertisementRequestException
    {
        // The null check comes first, so isDisplay is never called on null; SMART_BANNER passes
        // even when isDisplay is false for it.
        if (adView.getType() == null || !(adView.getType().isDisplay() || adView.getType() == in.ubee.api.ads.AdType.SMART_BANNER))
        {
            throw new AdvertisementRequestException("AdView needs a display ad type, not " + adView.getType());
        }
    }
}
