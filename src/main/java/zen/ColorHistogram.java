/*
 * Holds the counters for sampling one favicon: twelve ColorCell bands built here, plus totals that
 * start at zero for its users to fill in.
 */
package zen;

import java.util.ArrayList;

/**
 * Counts a favicon's sampled colours: achromatic, dark and grey samples, and the chromatic ones by
 * hue band (twelve bands of 30 degrees).
 */
public class ColorHistogram {
    public final ArrayList<ColorCell> cells = new ArrayList<>();
    public final IgnoredRange ignoredRange = new IgnoredRange();
    public int totalCount;
    public int achromaticCount;
    public int chromaticCount;
    public int colorCount;
    public int darkCount;
    public int greyCount;
    public float greyValueSum;

    public ColorHistogram() {
        for (int i = 0; i < 12; i++) {
            // Centres 15, 45, up to 345 give contiguous bands [0,30) through [330,360), which
            // cover the circle once.
            cells.add(new ColorCell(i * 30f + 15f));
        }
    }

    /** Pale tints, which favicons use as backgrounds, never make a page's colour. */
    public static final class IgnoredRange {
        public boolean contains(float h, float s, float v) {
            // Example: s 0.1 with v 0.9 is ignored, but s 0.1 with v 0.85 is not, since both
            // bounds are strict. Hue plays no part.
            return s < 0.15f && v > 0.85f;
        }
    }
}
