/*
 * Runs as a Runnable. When it runs, it tells the face's current ad delegate that binding finished,
 * or does nothing if the face has no delegate by then.
 */
package zen;

import com.yandex.zenkit.feed.views.DirectCardFace;

/**
 * With an old Direct SDK, marks the bound ad shown once the bind has finished.
 */
public class DelayedAdShow implements Runnable {
    private final DirectCardFace face;

    public DelayedAdShow(DirectCardFace face) {
        this.face = face;
    }

    @Override
    public void run() {
        Ad delegate = DirectCardFace.getAdDelegateOf(face);
        if (delegate != null) {
            delegate.notifyBound();
        }
    }
}
