/*
 * Read-only view of one native ad's content: app metadata, remote URLs and local file paths for
 * icon, image, video and privacy-policy assets, tracking ids, and flags for data presence, prior
 * use and pre-caching.
 */
package ly.persona.sdk.model;

public interface NativeDataSet {

    String getCreativeType();

    float getRating();

    long getReviews();

    String getAppName();

    String getAppId();

    String getAppDeveloper();

    String getAppDescription();

    String getIconUrl();

    String getImageUrl();

    String getVideoUrl();

    String getImageFilePath();

    String getVideoFilePath();

    String getIconFilePath();

    String getCTA();

    String getLandingPage();

    String getPlacementId();

    String getPrivacyPolicyUrl();

    String getPrivacyPolicyImageUrl();

    String getPrivacyPolicyFilePath();

    String getAdId();

    String getImpressionId();

    boolean hasData();

    boolean wasUsed();

    boolean isPreCached();
}
