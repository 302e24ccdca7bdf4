/*
 * The only precaching mode an ads manager can be given.
 */
package zen;

/**
 * When an ads manager loads ads ahead: lazily, after a request was served.
 */
public enum PrecacheMode {
    PRECACHE_LAZY
}
