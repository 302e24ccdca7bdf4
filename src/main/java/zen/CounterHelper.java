/*
 * Subclasses read the public progress field in update, so set progress before calling it.
 */
package zen;

/**
 * How far the onboarding screen is pulled up (0 to 1); update() applies it.
 */
public abstract class CounterHelper {
    public float progress;

    public abstract void update();
}
