/* Stand-in for Google Maps' initializer (see GoogleMap): the stand-in needs no set-up; 0 is success. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
