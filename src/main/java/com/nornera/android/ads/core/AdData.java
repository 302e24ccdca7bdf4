/*
 * An AdResult that carries the parsed Advertisement and nothing else.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;

/**
 * An ad as its parser read it. The second argument is the extra data a parser may read beside the
 * ad; the parsers in the tree pass none (null) and nothing reads it.
 */
public class AdData extends AdResult
{
    /**
     * The only state; getAdvertisement returns it unchanged, including null.
     */
    private final Advertisement advertisement;

    public AdData(Advertisement advertisement, Object extra)
    {
        this.advertisement = advertisement;
    }

    @Override
    public Advertisement getAdvertisement()
    {
        return advertisement;
    }
}
