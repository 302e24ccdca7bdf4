/*
 * Read-only view of one teaser: title, text, domain, date, optional image and logo with matching
 * has-checks, colors and an id, plus shown and clicked notifications.
 */
package com.yandex.zenkit;

import android.graphics.Bitmap;

public interface ZenTeaser {
    int getButtonColor();

    int getButtonTextColor();

    int getCardColor();

    String getDate();

    String getDomain();

    Bitmap getImage();

    Bitmap getLogo();

    String getText();

    int getTextColor();

    String getTitle();

    String getUniqueID();

    boolean hasColors();

    boolean hasImage();

    boolean hasLogo();

    void onTeaserClicked();

    void onTeaserShown();
}
