/*
 * Forwards the tap to the AdViewHolder, which replays it as a click on its card_action view.
 */
package zen;

import android.view.View;

/**
 * A Direct face's own action button forwards the tap to the ad's button.
 */
public class AdActionClickListener implements View.OnClickListener {
    private final AdViewHolder owner;

    public AdActionClickListener(AdViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.performActionClick();
    }
}
