/*
 * Maps the switch to the kit config: on becomes AUTOPLAY_ALWAYS and off becomes AUTOPLAY_OFF;
 * Zen.getConfig() must already return a config.
 */
package zen;

/**
 * The menu switch "play videos automatically".
 */
public class AutoplayListener implements ZenListener {

    @Override
    public void onCheckedChanged(boolean checked) {
        com.yandex.zenkit.Zen.getConfig().updateAutoplayMode(checked ? com.yandex.zenkit.config.AutoPlayMode.AUTOPLAY_ALWAYS : com.yandex.zenkit.config.AutoPlayMode.AUTOPLAY_OFF);
    }
}
