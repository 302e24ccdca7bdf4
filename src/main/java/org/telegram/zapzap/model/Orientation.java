package org.telegram.zapzap.model;

/**
 * Two directions, VERTICAL and HORIZONTAL, with ordinals 0 and 1.
 */
public enum Orientation {
    VERTICAL, HORIZONTAL
}
