/*
 * Mutable holder filled from server data; the colours stay as unparsed strings.
 */
package zen;

/**
 * A button the server describes: its text and colours.
 */
public class ButtonData {
    public String text;
    public String textColor;
    public String backgroundColor;
}
