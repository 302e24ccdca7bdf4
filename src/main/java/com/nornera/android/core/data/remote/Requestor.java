package com.nornera.android.core.data.remote;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;

/**
 * Interface to send a request based on a given object and a listener. Implementations
 * could be sending info to multiple remote sources just changing some internal elements (Context
 * for instance)
 *
 * @param <G> Should be the type which the info will be converted to bytes and sent to
 *            the server.
 */
public interface Requestor<G>
{

    /**
     * This method calls {@link com.nornera.android.core.communication.Communication#executeSync} to send
     * the information provided by the {@link DataController} (which also depends on the
     * {@link Processor}'s implementation).
     *
     * @param data            {@link SerializedData}
     * @param service         {@link RestfulMethod}
     * @param requestListener {@link RequestListener}
     */
    void sendRequestWithData(SerializedData data, RestfulMethod service, RequestListener<G> requestListener);
}
