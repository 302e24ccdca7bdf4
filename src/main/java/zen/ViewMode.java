/*
 * A plain enum with no fields; NONE is the mode before any screen has been chosen.
 */
package zen;

/**
 * What ZenTopView shows: nothing yet, the feed, a welcome-family screen, an onboarding, or a page.
 */
public enum ViewMode {
    NONE, FEED, WELCOME, WAITING, OFFLINE, ERROR, WEBVIEWONBOARDING, BROWSING, NATIVEONBOARDING
}
