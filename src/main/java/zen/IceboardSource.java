/*
 * A picker source: its id and whether it is ticked.
 */
package zen;

/**
 * A source of the in-feed picker, with its id and whether it is ticked.
 */
public class IceboardSource extends OnboardingSourceData {
    public String id;
    public boolean checked;
}
