/*
 * Holds a response body together with its reported size and whether it came from a cache. The
 * no-argument form is the empty case: null bytes, size 0 and not cached.
 */
package com.nornera.android.core.communication.responses;

public class ResponseData
{
    private byte[] bytes;
    /**
     * Kept apart from bytes.length, so setBytes leaves it unchanged.
     */
    private int responseSize;
    private boolean cached;

    public ResponseData()
    {
    }

    public ResponseData( byte[] bytes )
    {
        this( bytes, (bytes != null) ? bytes.length : 0, false );
    }

    public ResponseData( byte[] bytes, int responseSize, boolean cached )
    {
        this.bytes = bytes;
        this.responseSize = responseSize;
        this.cached = cached;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public void setBytes( byte[] bytes )
    {
        this.bytes = bytes;
    }

    public int getResponseSize()
    {
        return responseSize;
    }

    public void setResponseSize( int responseSize )
    {
        this.responseSize = responseSize;
    }

    public boolean isCached()
    {
        return cached;
    }

    public void setCached( boolean cached )
    {
        this.cached = cached;
    }
}
