/*
 * A plain ImageView subclass that adds no behaviour of its own.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ImageView;

/** An image view for avatars and photos. */
public class BackupImageView extends ImageView {

    public BackupImageView(Context context) {
        super(context);
    }
}
