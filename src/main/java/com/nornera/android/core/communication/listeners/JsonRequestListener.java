/*
 * Callback pair for a request that yields a JSON object on success or a NorneRaAPIException on
 * failure.
 */
package com.nornera.android.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;

import org.json.JSONObject;

public interface JsonRequestListener
{
    public void onRequestFinished(JSONObject jsonObject);

    public void onRequestFailed(NorneRaAPIException error);
}
