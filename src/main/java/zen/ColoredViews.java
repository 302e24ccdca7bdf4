/*
 * Plain holder of references that a face fills in; no view is created or checked here.
 */
package zen;

import android.view.View;
import android.widget.TextView;

/**
 * The views of an ad face that take the ad's colours.
 */
public class ColoredViews {
    public View container;
    public TextView titleView;
    public View subtitleView;
    public TextView domainView;
    public View ratingView;
    public View warningView;
    public View footerView;
    public TextView primaryButton;
    public TextView secondaryButton;
}
