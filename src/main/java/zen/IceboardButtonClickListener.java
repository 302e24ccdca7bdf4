/*
 * On click, sends the ids of the card's ticked sources along with the payload owner's id.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.IceboardGridCardView;

/**
 * The in-feed picker's button: sends the picked sources.
 */
public class IceboardButtonClickListener implements View.OnClickListener {
    private final IceboardGridCardView owner;

    public IceboardButtonClickListener(IceboardGridCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        if (item == null) {
            return;
        }
        org.json.JSONArray ids = new org.json.JSONArray();
        // Sources keep their list order. With a, b and c where a and c are ticked, the request
        // gets ["a","c"]. With none ticked it still gets [].
        for (IceboardSource s : item.payload.sources) {
            if (s.checked) {
                ids.put(s.id);
            }
        }
        owner.cardData.sendSourcesRequest(item.payload.owner.id, ids.toString(), null);
    }
}
