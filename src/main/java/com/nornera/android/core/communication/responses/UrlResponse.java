package com.nornera.android.core.communication.responses;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class UrlResponse
{
    private static final String TAG = Logger.makeTag( UrlResponse.class );
    
    private String statusMessage;
    private String contentType;
    private String requestedUrl;
    private ResponseData responseData;
    private int statusCode;
    private NorneRaException errorReceived;

    /**
     * Creates a response carrying the error received.
     * 
     * @param errorReceived - Error received trying to access the url
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public UrlResponse( NorneRaException errorReceived )
    {
        // statusCode stays 0 here, so isSuccessful is false both from the error and the code.
        this.errorReceived = errorReceived;
        // An empty ResponseData keeps getResponseBytes from throwing, though it returns null
        // bytes.
        this.responseData = new ResponseData();
    }

    /**
     * Creates a successful response carrying the data received.
     * 
     * @param responseData - The data with metadata from response
     * @throws IllegalStateException
     * @throws IOException
     */
    UrlResponse(ResponseData responseData) throws IllegalStateException, IOException
    {
        // Null input is replaced by an empty ResponseData so getters never dereference null.
        this.responseData = (responseData != null) ? responseData : new ResponseData();
        // Defaults to 200; callers override it with setStatusCode when the real code is known.
        this.statusCode = HttpURLConnection.HTTP_OK;
    }

    /**
     * Returns true if the response is successful.
     *
     * @return If the response is successful
     */
    public boolean isSuccessful()
    {
        // The error check comes first, so an error makes the response unsuccessful even with a 2xx
        // code. Range is 200 to 299 inclusive.
        return !hasError() && statusCode >= HttpURLConnection.HTTP_OK
                && statusCode <= 299;
    }

    /**
     * Returns true if the response was unauthorized.
     *
     * @return If the response was unauthorized
     */
    public boolean isUnauthorized()
    {
        // Either a 401 code or an UnauthorizedException counts, whichever way the failure was
        // recorded.
        return statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || errorReceived instanceof UnauthorizedException;
    }

    /**
     * Gets the response RAW data
     *
     * @return the raw data from response
     */
    public byte[] getResponseBytes()
    {
        // Throws NullPointerException if setResponseData(null) was called.
        return responseData.getBytes();
    }

    /** Gets the NorneRaException in case there was one during the request performing
     *
     * @return A valid NorneRaException if there was an error or null if there were no errors.
     */
    public NorneRaException getErrorReceived()
    {
        return errorReceived;
    }

    /**
     * Boolean to identify if there was any error during the request performing.
     *
     * @return True in case there is was at least one error.
     */
    private boolean hasError( )
    {
        return (errorReceived != null);
    }

    /**
     * Sets the error received from request.
     *
     * @param errorReceived - error received.
     */
    public void setErrorReceived( NorneRaException errorReceived )
    {
        this.errorReceived = errorReceived;
    }

    /**
     * Boolean to identify if there was response content type relevant. Relevant content types are 'text/plain' or 'application/json'.
     * 
     *
     * @return True in case there is was relevant content type.
     */
    private boolean isTextContent( )
    {
        // Substring match, so values with parameters such as "application/json; charset=utf-8"
        // still count.
        return ( contentType != null && (contentType.contains(HttpUtils.CONTENT_TYPE_JSON) || contentType.contains(HttpUtils.CONTENT_TYPE_TEXT) ) );
    }

    /**
     * Gets the response as a UTF-8 string.
     *
     * @return A string with response value.
     */
    private String getResponseString( ) throws UnsupportedEncodingException {
        // Throws NullPointerException when the bytes are null.
        return new String( getResponseBytes(), "UTF-8" );
    }

    /**
     * Sets the requested url.
     *
     * @param requestedUrl - requested url.
     */
    public void setRequestedUrl(String requestedUrl) {
        this.requestedUrl = requestedUrl;
    }

    /**
     * Gets the requested url.
     *
     * @return The requested url.
     */
    public String getRequestedUrl() {
        return requestedUrl;
    }

    /**
     * Sets the status code returned from request.
     *
     * @param statusCode - the status code received
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Sets the content type returned from request.
     *
     * @param contentType - content type string received
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Get the status message returned from the request.
     *
     * @return Response's status message
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Set the status message returned from the request.
     *
     * @param statusMessage - status message received
     */
    public void setStatusMessage( String statusMessage ) {
        this.statusMessage = statusMessage;
    }

    /**
     * Get the status code returned from the request.
     *
     * @return Response's status code
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * Get the content type returned from the request.
     *
     * @return Response's content type
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * Set the {@link com.nornera.android.core.communication.responses.ResponseData} received
     * from the request.
     *
     * @param responseData {@link com.nornera.android.core.communication.responses.ResponseData}
     * received from the request.
     */
    public void setResponseData( ResponseData responseData )
    {
        // Null is accepted; size and cached checks handle it, but getResponseBytes does not.
        this.responseData = responseData;
    }

    /**
     * Returns the response size from the request
     *
     * @return Response's size
     */
    public int getResponseSize()
    {
        return responseData != null ? responseData.getResponseSize() : 0;
    }

    /**
     * Boolean to identify if {@link com.nornera.android.core.communication.responses.ResponseData}
     * were cached or not.
     *
     * @return True if there is the response is cached, false otherwise
     */
    public boolean isCached()
    {
        return (responseData != null && responseData.isCached());
    }

    public void print( )
    {
        // Errors are logged at warn level; only text or JSON bodies are logged, so binary data is
        // never printed.
        if( hasError() )
            Log.w( TAG, "Request error: " + NorneRaException.getFormattedMessage( getErrorReceived() ) );
        else if( isTextContent() ) {
            // UTF-8 is always available, so this exception is ignored.
            try {
                Log.d( TAG, "Response: " + getResponseString() );
            } catch ( UnsupportedEncodingException e ) {
            }
        }
    }
}
