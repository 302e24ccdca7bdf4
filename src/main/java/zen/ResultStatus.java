/*
 * The order of the values is Processed, Processing, Shifted, Dropped.
 */
package zen;

/**
 * An ad request is Processed (answered), Processing (waits for a load), Shifted (waits behind
 * others) or Dropped.
 */
public enum ResultStatus {
    Processed, Processing, Shifted, Dropped
}
