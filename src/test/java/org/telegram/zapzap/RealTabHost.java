/*
 * Empty shadows for TabHost and TabSpec, so only the inherited ShadowViewGroup behaviour replaces
 * framework code, where configured.
 */
package org.telegram.zapzap;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code (Robolectric's default shadow builds no tab indicators). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
