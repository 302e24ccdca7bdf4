/*
 * Holds the context, mediation listener and logger that subclasses use, storing them unchanged in
 * package-visible final fields.
 */
package com.privito.sdk.mediation.nornera;

import android.content.Context;
import android.support.annotation.NonNull;

import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;

abstract class NorneRaMediationAdapter {
    @NonNull
    final Context context;
    @NonNull
    final MediationListener mediationListener;
    @NonNull
    final MediationLogger mediationLogger;

    NorneRaMediationAdapter(@NonNull Context context, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) {
        this.context = context;
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
    }
}
