package com.nornera.android.ads.private_;

/**
 * @exclude
 */
public enum WebFeature {

    /**
     * Calendar feature.
     */
    CALENDAR("calendar"),

    /**
     * InlineVideo feature for playing video inline.
     */
    INLINE_VIDEO("inlineVideo"),

    /**
     * SMS feature.
     */
    SMS("sms"),

    /**
     * StorePicture feature for storing a picture.
     */
    STORE_PICTURE("storePicture"),

    /**
     * Tel feature.
     */
    TEL("tel");


    /**
     * Wire string returned by toString; callers may depend on it staying exactly as written.
     */
    private String name;

    private WebFeature(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }


}
