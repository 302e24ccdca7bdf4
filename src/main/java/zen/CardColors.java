/*
 * Immutable set of four colour ints for painting a card, fixed at construction.
 */
package zen;

/**
 * The colours a card is painted in; NONE leaves the card's own style.
 */
public class CardColors {
    /**
     * Every colour is 0, which as an ARGB int is fully transparent black.
     */
    public static final CardColors NONE = new CardColors(0, 0, 0, 0);

    public final int backgroundColor;
    public final int textColor;
    public final int accentColor;
    public final int buttonTextColor;

    public CardColors(int backgroundColor, int textColor, int accentColor, int buttonTextColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.buttonTextColor = buttonTextColor;
    }
}
