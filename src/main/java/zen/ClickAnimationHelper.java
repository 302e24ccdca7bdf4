/*
 * A single static flag shared by every caller. setEnabled overwrites it, and it starts as true.
 */
package zen;

/**
 * Turns the feed's card-open animation on or off.
 */
public final class ClickAnimationHelper {
    static boolean enabled = true;

    private ClickAnimationHelper() {}

    public static void setEnabled(Object animation, boolean on) {
        enabled = on;
    }
}
