/*
 * On the welcome screen's start button, sets welcomeShown before asking ZenTopView to choose its
 * mode from its feed controller.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * Welcome screen "start": shows what follows the welcome.
 */
public class StartClickListener implements View.OnClickListener {
    private final ZenTopView owner;

    public StartClickListener(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.welcomeShown = true;
        owner.setModeFromFeedController(owner.feedController);
    }
}
