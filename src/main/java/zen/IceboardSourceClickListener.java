/*
 * On a tile click, flips that source's ticked state in the card.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.IceboardGridCardView;

/**
 * A source tile of the in-feed picker: toggles it.
 */
public class IceboardSourceClickListener implements View.OnClickListener {
    private final IceboardGridCardView owner;

    public IceboardSourceClickListener(IceboardGridCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        IceboardSource source = IceboardGridCardView.getSourceItem(v);
        if (source != null) {
            // The id is passed as a string, so a null id becomes "null". Clicks on views without a
            // source do nothing.
            owner.updateSourceChecked(String.valueOf(source.id), !source.checked);
        }
    }
}
