/*
 * Each click sets the owning switch, with animation, to the opposite of its current checked state.
 * The clicked view argument is not read.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.ZenSwitch;

/**
 * A tap flips the switch.
 */
public class ZenSwitchClickListener implements View.OnClickListener {
    private final ZenSwitch owner;

    public ZenSwitchClickListener(ZenSwitch owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ZenSwitch.setCheckedAnimated(owner, !ZenSwitch.isChecked(owner));
    }
}
