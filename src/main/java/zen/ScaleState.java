/*
 * Scales start at 1; translationY and alpha start at 0.
 */
package zen;

/**
 * One end of a card's open animation: its scale, lift and the backdrop's alpha.
 */
public class ScaleState {
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float translationY;
    public int alpha;
}
