/*
 * Sets the hint as the menu view's content description, but only while the view is both attached
 * and measured.
 */
package zen;

import android.view.View;

/**
 * Shows the feed menu's hint from the menu data on the header's menu icon, once the icon is
 * attached and measured.
 */
public class HeaderHintHelper {
    private final View menuView;
    public FeedController controller;
    public String hint;
    public Object listener;
    /**
     * Callers set this field directly and then call update, which is what applies the hint.
     */
    public boolean measured;
    private boolean attached;

    public HeaderHintHelper(View menuView) {
        this.menuView = menuView;
    }

    public void setAttached(boolean attached) {
        // Update runs only on a real change, so repeated calls with the same value do nothing.
        if (this.attached != attached) {
            this.attached = attached;
            update();
        }
    }

    public void update() {
        if (attached && measured) {
            menuView.setContentDescription(hint);
        }
    }
}
