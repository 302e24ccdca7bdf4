/*
 * Plain holder for one menu entry; every item gets its own icon request at creation.
 */
package zen;

/**
 * One item of the feed menu: its title, icon and page.
 */
public class MenuItem2 {
    public String title;
    public String url;
    public final ImageRequest icon = new ImageRequest(true);
}
