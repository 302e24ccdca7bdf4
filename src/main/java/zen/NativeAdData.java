/*
 * Base for native ad binders: the constructor looks up the shared card views once, by id, inside
 * the given root, and subclasses fill those views with their own ad's content.
 */
package zen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.zenkit.R;

/**
 * The views of one AdMob ad face, found by the card ids; each kind of native ad binds itself to
 * them.
 */
public abstract class NativeAdData implements Ad {
    public final View rootView;
    public final TextView titleView;
    public final TextView domainView;
    public final TextView textView;
    public final TextView callToActionView;
    public final ImageView coverView;
    public final ImageView iconView;

    protected NativeAdData(View rootView) {
        this.rootView = rootView;
        // Each lookup searches the root's view tree, and a layout without that id leaves the field
        // null.
        titleView = (TextView) rootView.findViewById(R.id.card_title);
        domainView = (TextView) rootView.findViewById(R.id.card_domain);
        textView = (TextView) rootView.findViewById(R.id.card_body);
        callToActionView = (TextView) rootView.findViewById(R.id.card_action);
        coverView = (ImageView) rootView.findViewById(R.id.card_cover);
        iconView = (ImageView) rootView.findViewById(R.id.card_icon);
    }

    /**
     * Turns a null text into an empty string so it can go straight into a TextView; non-null
     * values pass through unchanged.
     */
    static CharSequence text(CharSequence s) {
        return s == null ? "" : s;
    }
}
