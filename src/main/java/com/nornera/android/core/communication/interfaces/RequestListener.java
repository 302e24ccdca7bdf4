/*
 * Callback for a request's outcome: the typed response on success, a NorneRaException on failure.
 */
package com.nornera.android.core.communication.interfaces;

import com.nornera.android.core.exception.NorneRaException;

public interface RequestListener<G>
{
    void onRequestFinished(G response);

    void onRequestFailed(NorneRaException exception);
}
