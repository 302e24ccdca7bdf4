/*
 * Every method has an empty or null-returning default, so a listener overrides only what it
 * handles. The show and hide control callbacks from Ad map onto showBottomBar and hideBottomBar,
 * so overriding the two bar methods is enough to react to them.
 */
package zen;

import android.view.View;

/**
 * A feed view's callback: the feed's host (controller, host view, scroll, menu), the browser
 * bars, a switch and the feed controller's state and load notifications.
 */
public interface ZenListener extends Ad {
    default void closeMenu() {}
    default void dismiss() {}
    /**
     * getController and getHostView return null by default, so callers must allow for a listener
     * that has no controller or host view.
     */
    default FeedController getController() { return null; }
    default View getHostView() { return null; }
    default void hideBottomBar() {}
    default void onCheckedChanged(boolean arg0) {}
    default void onLoadFinished() {}
    default void scrollToTop() {}
    default void setUrl(String arg0) {}
    default void showBottomBar() {}
    /** The web view's control callbacks reach a browser's bars. */
    @Override
    default void onShowControls() { showBottomBar(); }
    @Override
    default void onHideControls() { hideBottomBar(); }
    default void stop() {}
    default void onFeedStateChanged() {}
    default void onLoadStateChanged() {}
}
