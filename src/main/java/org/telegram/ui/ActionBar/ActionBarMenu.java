/*
 * Lays item icons out in a horizontal row belonging to one ActionBar. addItem builds each
 * ActionBarMenuItem tinted with the bar's items colour, and getItem finds one by id. Every click,
 * whether direct or from a sub item's popup, comes back through onItemClick to the bar's listener.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

/** The row of icon items at the end of an action bar. */
public class ActionBarMenu extends LinearLayout {

    protected final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        if (icon != 0) {
            item.setImageResource(icon);
        }
        // The items colour is read at the moment the item is added, and MULTIPLY scales the icon's
        // channels by it.
        item.setColorFilter(new PorterDuffColorFilter(parentActionBar.getItemsColor(), PorterDuff.Mode.MULTIPLY));
        addView(item, new LayoutParams(AndroidUtilities.dp(48), LayoutParams.MATCH_PARENT));
        return item;
    }

    public ActionBarMenuItem getItem(int id) {
        // A linear scan where the first child with a matching id wins, and null comes back when
        // none matches. Every child is cast to ActionBarMenuItem, so the row must hold only views
        // added through addItem.
        for (int i = 0; i < getChildCount(); i++) {
            ActionBarMenuItem item = (ActionBarMenuItem) getChildAt(i);
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    void onItemClick(int id) {
        // A bar without a listener drops the click without any effect.
        if (parentActionBar.actionBarMenuOnItemClick != null) {
            parentActionBar.actionBarMenuOnItemClick.onItemClick(id);
        }
    }
}
