/*
 * A plain holder; both fields stay null until the host sets them.
 */
package zen;

/**
 * What the host tells the kit about its signed-in user.
 */
public class ZenUserInfo {
    public String userId;
    public String name;
}
