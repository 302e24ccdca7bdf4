/*
 * A plain holder; every field stays null until it is filled in.
 */
package zen;

/**
 * What the welcome screen shows: title, subtitle, start button and licence link.
 */
public class WelcomeData {
    public String title;
    public String subtitle;
    public String buttonText;
    public String eulaHtml;
    public String eulaUrl;
}
