/*
 * Adds the reply's header map to the base URL response. The constructors only pass an error or the
 * body data up to the base class. Headers are attached afterwards through setHeaders, and print
 * logs them before delegating to the base output.
 */
package com.nornera.android.core.communication.responses;

import android.util.Log;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HttpUrlConnectionResponse extends UrlResponse
{
    private static final String TAG = Logger.makeTag( HttpUrlConnectionResponse.class );
    /**
     * Stays null until setHeaders is called; a null or empty map makes print skip the header line.
     */
    private Map<String, List<String>> headers;

    /**
     *
     * @param errorReceived - Error received trying to access the url
     */
    public HttpUrlConnectionResponse( NorneRaException errorReceived )
    {
        super( errorReceived );
    }

    public HttpUrlConnectionResponse( byte[] data ) throws IOException {
        // Wraps the raw bytes with a size equal to their length, or 0 for null, and the cached
        // flag off.
        this (new ResponseData(data));
    }

    /**
     *
     * @param responseData - The data with metadata from response
     * @throws IllegalStateException
     * @throws IOException
     */
    public HttpUrlConnectionResponse( ResponseData responseData ) throws IllegalStateException, IOException
    {
        super( responseData );
    }

    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    public void setHeaders( Map<String, List<String>> headers )
    {
        this.headers = headers;
    }

    @Override
    public void print( )
    {
        if( !Validator.isNullOrEmpty( getHeaders() ) )
            Log.d( TAG, "Response headers: " + getHeaders() );

        super.print();
    }
}
