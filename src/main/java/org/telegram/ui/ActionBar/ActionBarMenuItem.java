/*
 * An icon button in an ActionBarMenu that either reports its own id or, once sub items exist,
 * shows them in a platform PopupMenu whose picks report the sub item's id. Both paths end in the
 * parent menu's onItemClick. subIds and subTexts are parallel lists that addSubItem grows
 * together, so index i of both is one sub item, in the order added.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.util.ArrayList;

/** An icon of the action bar's menu; with sub items it opens them as a popup, else its click is its id. */
public class ActionBarMenuItem extends ImageView {

    private final ActionBarMenu parentMenu;
    private final int id;
    private final ArrayList<Integer> subIds = new ArrayList<>();
    private final ArrayList<String> subTexts = new ArrayList<>();
    private PopupMenu popup;

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int id) {
        super(context);
        parentMenu = menu;
        this.id = id;
        setScaleType(ScaleType.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made at click time, so adding the first sub item turns an item
                // that fired its own id into one that opens a popup.
                if (subIds.isEmpty()) {
                    parentMenu.onItemClick(ActionBarMenuItem.this.id);
                } else {
                    toggleSubMenu();
                }
            }
        });
    }

    public int getItemId() {
        return id;
    }

    public void addSubItem(int id, String text, int icon) {
        subIds.add(id);
        subTexts.add(text);
    }

    public PopupMenu toggleSubMenu() {
        // A fresh popup is built on every call from the lists as they are now, so sub items added
        // later appear the next time it opens.
        popup = new PopupMenu(getContext(), this);
        for (int i = 0; i < subIds.size(); i++) {
            // Group 0, with the sub item's id as the menu item id and its index as the order, so
            // entries show in insertion order and the click listener can read the id back.
            popup.getMenu().add(0, subIds.get(i), i, subTexts.get(i));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                parentMenu.onItemClick(item.getItemId());
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show();
        return popup;
    }
}
