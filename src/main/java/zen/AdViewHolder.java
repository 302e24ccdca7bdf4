/*
 * Base of each Direct native-ad kind: the constructor looks up the card views by id under the root
 * once, and each subclass binds its ad to them in bindViews. Because it is an Ad, the kit drives
 * it through the same callbacks as other ads.
 */
package zen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.zenkit.R;

/**
 * The views of one Direct ad face, found by the card ids; each kind of native ad binds itself to
 * them.
 */
public abstract class AdViewHolder implements Ad {
    public final View rootView;
    public final TextView titleView;
    public final TextView domainView;
    public final TextView textView;
    public final TextView actionButton;
    public final ImageView coverView;
    public final View dateView;
    public final View ratingView;
    public final View reviewView;

    protected AdViewHolder(View rootView) {
        this.rootView = rootView;
        // A layout without one of these ids leaves that field null, and a view found by that id
        // must be the type it is cast to.
        titleView = (TextView) rootView.findViewById(R.id.card_title);
        domainView = (TextView) rootView.findViewById(R.id.card_domain);
        textView = (TextView) rootView.findViewById(R.id.card_body);
        actionButton = (TextView) rootView.findViewById(R.id.card_action);
        coverView = (ImageView) rootView.findViewById(R.id.card_cover);
        dateView = rootView.findViewById(R.id.card_date);
        // The rating and review views are always null here, so code that reads them must handle
        // null.
        ratingView = null;
        reviewView = null;
    }

    /** A tap on the face's stand-in button acts as a tap on the ad's own button. */
    public void performActionClick() {
        // Without a card_action view the tap is dropped.
        if (actionButton != null) {
            actionButton.performClick();
        }
    }
}
