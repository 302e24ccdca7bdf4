/*
 * Builds a screen of tinted rows, one per colour in R.array.theme_colors, each labelled by the
 * entry at the same index in R.array.theme_names. A tap stores the colour through
 * ApplicationLoader, moves the checkmark, then asks the hosting LaunchActivity to reapply the
 * theme. updateRows gets both colour and label back from the row views, so the rows are the only
 * state the screen keeps besides the stored colour.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;

/** The theme picker: one row per colour of R.array.theme_colors; a tap makes it the app's theme colour. */
public class ThemeActivity extends BaseFragment {

    private LinearLayout listView;

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Theme", R.string.Theme));
        // Only the back arrow, reported as id -1, closes the screen; every other id is ignored.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        String[] names = context.getResources().getStringArray(R.array.theme_names);
        // The colours are copied into an int array and the TypedArray is recycled at once, because
        // it must be returned after use; an entry that is not a colour becomes 0.
        TypedArray array = context.getResources().obtainTypedArray(R.array.theme_colors);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        // names[i] uses the colours' index, so theme_names needs at least as many entries as
        // theme_colors or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < colors.length; i++) {
            // A final copy, so each click listener captures its own row's colour.
            final int color = colors[i];
            TextView row = new TextView(context);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(0xffffffff);
            row.setBackgroundColor(color);
            row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
            row.setText(names[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour is stored before updateRows, which reads it back to move the
                    // checkmark; the parent activity must be a LaunchActivity for the cast that
                    // follows.
                    ApplicationLoader.getInstance().setThemeColor(color);
                    updateRows();
                    ((LaunchActivity) getParentActivity()).applyTheme();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 1dp bottom margin leaves a thin gap between rows, where the layout's own
            // background shows through.
            lp.setMargins(0, 0, 0, AndroidUtilities.dp(1));
            listView.addView(row, lp);
        }
        // Runs once every row exists, so the current colour is already marked on first display.
        updateRows();
        fragmentView = listView;
        return fragmentView;
    }

    /** Marks the row of the current theme colour. */
    private void updateRows() {
        int current = ApplicationLoader.getInstance().getThemeColor();
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView row = (TextView) listView.getChildAt(i);
            // Strips any earlier checkmark suffix so a label never gains two; "Blue ✓" becomes
            // "Blue" and gets the mark back only if its colour is still current.
            String name = row.getText().toString().replace(" \u2713", "");
            // setBackgroundColor gave each row a ColorDrawable, so its colour is the row's theme
            // colour; the match is exact int equality, alpha included.
            int color = ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor();
            row.setText(color == current ? name + " \u2713" : name);
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Lets the theme engine recolour the screen background and the action bar's background,
        // icons and title when the theme changes.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle)
        };
    }
}
