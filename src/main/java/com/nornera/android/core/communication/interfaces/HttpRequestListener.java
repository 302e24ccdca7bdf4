package com.nornera.android.core.communication.interfaces;

import com.nornera.android.core.communication.responses.UrlResponse;

/**
 * Use this interface to receive callbacks from a Core requests.
 */
public interface HttpRequestListener
{
    /**
     * Method that is called when the request is finished.
     *
     * @param response the response, containeing an http result code and server message.
     */
    void onRequestFinished(UrlResponse response);
}
