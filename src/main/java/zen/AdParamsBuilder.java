/*
 * Each ad network's face fills the public fields it has, and build picks one view for each
 * AdParams slot. Where two fields can fill a slot the first non-null one wins, so a face may set
 * either name.
 */
package zen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Gathers an ad face's views, under the names each network's face knows them by, into AdParams.
 */
public class AdParamsBuilder {
    public View cardFace;
    public View face;
    public View parent;
    public TextView titleView;
    public TextView domainView;
    public View textView;
    public TextView bodyView;
    public View dateView;
    public View callToActionView;
    public TextView actionView;
    public TextView amountButtonView;
    public View ratingView;
    public View reviewView;
    public ImageView gradientView;
    public ImageView gradientUnderPhoto;
    public TextView sponsoredHeaderView;

    public AdParams build() {
        AdParams p = new AdParams();
        // Takes cardFace, else face, else parent; when all three are null the container stays
        // null.
        p.container = cardFace != null ? cardFace : face != null ? face : parent;
        p.titleView = titleView;
        p.domainView = domainView;
        // A face that sets only textView gets it as the subtitle; when bodyView is set as well,
        // bodyView wins.
        p.subtitleView = bodyView != null ? bodyView : textView;
        p.ratingView = ratingView != null ? ratingView : reviewView;
        p.warningView = sponsoredHeaderView != null ? sponsoredHeaderView : dateView;
        p.footerView = gradientView != null ? gradientView : gradientUnderPhoto;
        // callToActionView is used only when it is a TextView; any other view leaves primaryButton
        // null when actionView is null.
        p.primaryButton = actionView != null ? actionView : callToActionView instanceof TextView ? (TextView) callToActionView : null;
        p.secondaryButton = amountButtonView;
        return p;
    }
}
