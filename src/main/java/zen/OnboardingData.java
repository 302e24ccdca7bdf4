/*
 * Plain data holder with public mutable fields; both lists are created empty with each instance
 * and never replaced, though their contents can change.
 */
package zen;

import java.util.ArrayList;

/**
 * What an onboarding shows: its page URL (web onboarding) or its sources (native), texts, licence
 * and the counter texts by number picked.
 */
public class OnboardingData {
    public String url;
    public String header;
    public String title;
    public String description;
    public String license;
    public String licenseUrl;
    public String previewTitle;
    public String previewDescription;
    public final ArrayList<OnboardingSourceData> pages = new ArrayList<>();
    public final ArrayList<String> counterFormats = new ArrayList<>();
}
