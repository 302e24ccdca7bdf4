/*
 * Each click flips the tapped view's selected state; the listener keeps no state of its own.
 */
package zen;

import android.view.View;

/**
 * The video's title: shows or hides the controls.
 */
public class TitleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        v.setSelected(!v.isSelected());
    }
}
