/*
 * A tap sets the sign-in mini card to GONE, so it no longer takes any space in the layout.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.AuthMiniCardView;

/**
 * The sign-in card: this kit has no sign-in, so the card hides.
 */
public class AuthClickListener implements View.OnClickListener {
    private final AuthMiniCardView owner;

    public AuthClickListener(AuthMiniCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.setVisibility(View.GONE);
    }
}
