/*
 * Lays out a horizontal row of an optional back button, a title that takes all spare width, and a
 * menu at the end that is made on first request. Clicks go to a single ActionBarMenuOnItemClick
 * listener, with -1 meaning back. itemsColor tints the back icon and the menu icons by
 * multiplying, and setItemsColor recolours whatever already exists.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/** The bar on top of each screen: back button, title and the screen's menu items. */
public class ActionBar extends LinearLayout {

    /**
     * Screens subclass this and override onItemClick; the default ignores every id.
     */
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private ImageView backButtonImageView;
    private final TextView titleTextView;
    private ActionBarMenu menu;
    /**
     * Read once from Theme when the bar is built; only setItemsColor changes it after that.
     */
    private int itemsColor = Theme.getColor(Theme.key_actionBarDefaultIcon);
    public ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        setMinimumHeight(AndroidUtilities.dp(56));
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(8), 0);
        // Width 0 with weight 1 lets the title fill whatever space the back button and menu leave,
        // with an ellipsis when the text does not fit.
        addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setBackButtonImage(int resource) {
        // Built on the first call only; later calls just swap the image and apply the tint again.
        if (backButtonImageView == null) {
            backButtonImageView = new ImageView(getContext());
            backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
            backButtonImageView.setContentDescription("back");
            backButtonImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionBarMenuOnItemClick != null) {
                        actionBarMenuOnItemClick.onItemClick(-1);
                    }
                }
            });
            // Index 0 keeps the button to the left of the title, even if the menu was added first.
            addView(backButtonImageView, 0, new LayoutParams(AndroidUtilities.dp(54), AndroidUtilities.dp(56)));
            // The 54dp button already spaces the title from the edge, so the title's 16dp left
            // padding is dropped.
            titleTextView.setPadding(0, 0, AndroidUtilities.dp(8), 0);
        }
        backButtonImageView.setImageResource(resource);
        // MULTIPLY tints the icon with the current itemsColor, so a colour set earlier also
        // applies to a button created later.
        backButtonImageView.setColorFilter(new PorterDuffColorFilter(itemsColor, PorterDuff.Mode.MULTIPLY));
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    public void setAllowOverlayTitle(boolean value) {
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            // Added after the title, so it sits at the right end; MATCH_PARENT makes it as tall as
            // the bar.
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return menu;
    }

    public ActionBarMenu getMenu() {
        // Null until createMenu has been called.
        return menu;
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setItemsColor(int color) {
        itemsColor = color;
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        if (backButtonImageView != null) {
            backButtonImageView.setColorFilter(filter);
        }
        if (menu != null) {
            // Casts every menu child to ImageView, so the menu must hold nothing else or this
            // throws.
            for (int i = 0; i < menu.getChildCount(); i++) {
                ((ImageView) menu.getChildAt(i)).setColorFilter(filter);
            }
        }
    }

    int getItemsColor() {
        return itemsColor;
    }
}
