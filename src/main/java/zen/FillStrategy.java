/*
 * The two ways an ad request may be satisfied.
 */
package zen;

/**
 * An ad request takes the ads AVAILABLE now, or waits to FILL_ALL it asked for.
 */
public enum FillStrategy {
    AVAILABLE, FILL_ALL
}
