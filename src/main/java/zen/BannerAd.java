/*
 * Its users fill these fields; statsUrls and pixelUrls are final and made with the object, so only
 * their show and click fields change.
 */
package zen;

/**
 * The ad slot an item carries: its id, provider type, face type, and the stats and pixel URLs of
 * its shows and clicks.
 */
public class BannerAd {
    public String id;
    public String type;
    public String faceType;
    public final Urls statsUrls = new Urls();
    public final Urls pixelUrls = new Urls();

    /** A show URL and a click URL. */
    public static class Urls {
        public String show;
        public String click;
    }
}
