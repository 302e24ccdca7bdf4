package org.telegram.zapzap;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/** The user's country ("meu país"), as a lower-case ISO code: the SIM's, else the device locale's. */
public class MeuPais {

    public final String pais;

    public MeuPais(Context context) {
        String sim = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            sim = tm == null ? null : tm.getSimCountryIso();
        }
        pais = (sim == null || sim.isEmpty() ? Locale.getDefault().getCountry() : sim).toLowerCase(Locale.US);
    }
}
