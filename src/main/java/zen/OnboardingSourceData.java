/*
 * Plain mutable record for one selectable source; selected holds the pick state and
 * hideDelaySeconds holds a delay in seconds.
 */
package zen;

/**
 * One source to pick on onboarding: name, colours, its card page, and whether it is picked.
 */
public class OnboardingSourceData {
    public String name;
    public String nameColor;
    public String nameBackgroundColor;
    public String iconColor;
    public String cardUrl;
    public boolean selected;
    public boolean autoHide;
    public long hideDelaySeconds;
}
