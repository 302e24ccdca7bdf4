/*
 * Discover map opened with both its groups and users extras switched on.
 */
package org.telegram.zapzap.go;

import android.os.Bundle;

import org.telegram.zapzap.ZapMapaDescubra2;

/**
 * "ZapWorld", opened from the affiliates' login (extra somenteAfiliados) to find an affiliate: the discover
 * map of the people near the user. The people's endpoint marks no affiliates, so the extra changes nothing.
 */
public class ZapMapaAfiliados extends ZapMapaDescubra2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras go on the intent before super.onCreate runs, so they are already present
        // while the parent creates itself.
        getIntent().putExtra("grupos", true).putExtra("usuarios", true);
        super.onCreate(savedInstanceState);
    }
}
