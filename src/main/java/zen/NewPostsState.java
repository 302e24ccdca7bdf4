/*
 * Each state pairs a string resource with an icon resource, where 0 means none; the text style and
 * both side paddings are the same for every state.
 */
package zen;

import com.yandex.zenkit.R;

/**
 * What the feed's status button shows: its text, text style, icon and side paddings.
 */
public enum NewPostsState {
    /**
     * Hidden and ErrorMsg carry no string resource, and only NewPosts carries an icon.
     */
    Hidden(0, 0),
    Loading(R.string.zen_loading, 0),
    Error(R.string.zen_error, 0),
    ErrorMsg(0, 0),
    NoNet(R.string.zen_no_net, 0),
    NewPosts(R.string.zen_new_posts, R.drawable.play_again);

    public final int textRes;
    public final int iconRes;
    public final int textAppearance = android.R.style.TextAppearance_Small_Inverse;
    public final int paddingLeftRes = R.dimen.zen_new_posts_padding;
    public final int paddingRightRes = R.dimen.zen_new_posts_padding;

    NewPostsState(int textRes, int iconRes) {
        this.textRes = textRes;
        this.iconRes = iconRes;
    }
}
