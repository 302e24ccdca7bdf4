/*
 * Holds one URL chosen at construction and passes it with its VideoActivity to openUrl on each
 * tap, whatever view was tapped.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * The video's source name: opens the source page.
 */
public class DomainClickListener implements View.OnClickListener {
    private final VideoActivity owner;
    private final String url;

    public DomainClickListener(VideoActivity owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        VideoActivity.openUrl(owner, url);
    }
}
