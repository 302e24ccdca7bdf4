/*
 * Accumulates sums for one hue band. weight counts the samples that landed in it, so each sum can
 * be turned into an average.
 */
package zen;

/**
 * One hue band of a favicon's colour histogram (centre ± 15 degrees, wrapping at 360): sums the
 * samples that fall in it. Hues below the band's start are counted one turn up, so the average
 * can pass 360.
 */
public class ColorCell {
    private final float from;
    private final float to;
    public float hueSum;
    public float saturationSum;
    public float valueSum;
    public int weight;
    public float score;

    public ColorCell(float centre) {
        from = centre - 15f;
        to = centre + 15f;
    }

    public void add(float h, float s, float v) {
        // Example: with centre 345 the band is [330, 360). An h of 340 counts as 340, while an h
        // of 10 becomes 370 and is left out.
        float hue = h < from ? h + 360f : h;
        // The band is half-open, so a hue of exactly 30 falls in the band centred on 45, not the
        // one centred on 15.
        if (hue >= from && hue < to) {
            hueSum += hue;
            saturationSum += s;
            valueSum += v;
            weight++;
            // Vivid samples count more than dull ones.
            score += s * v;
        }
    }
}
