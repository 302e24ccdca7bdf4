/*
 * Receives a request's answer, or its error with a null response.
 */
package org.telegram.tgnet;

public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
