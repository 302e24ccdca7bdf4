package org.telegram.ui.Components;

import android.graphics.drawable.ColorDrawable;

/** The round coloured placeholder shown for a user or chat without a photo. */
public class AvatarDrawable extends ColorDrawable {
}
