package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;

/**
 * An ad with the extra data its parser read beside it (null for none).
 */
public class AdData extends AdResult
{
    private final Advertisement advertisement;

    private final Object extra;

    public AdData(Advertisement advertisement, Object extra)
    {
        this.advertisement = advertisement;
        this.extra = extra;
    }

    @Override
    public Advertisement getAdvertisement()
    {
        return advertisement;
    }

    public Object getExtra()
    {
        return extra;
    }
}
