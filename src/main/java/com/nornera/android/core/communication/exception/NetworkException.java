/*
 * Describes a network failure and can remember the url it happened at. Constructors that take a
 * url fold it into the message and store it in the url field. The status-code and exception
 * constructors build their messages through two static helpers; each parses the url as a URI and
 * drops it from the text if parsing fails. The (message, cause) constructor takes the url from a
 * wrapped NetworkException, so a chain of wrappers keeps pointing at the same address.
 */
package com.nornera.android.core.communication.exception;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.Validator;

import java.net.URI;

public class NetworkException extends NorneRaException
{
    //===============================================
    // Constants
    //===============================================

    private static final String TAG = NetworkException.class.getSimpleName();

    //===============================================
    // Variables
    //===============================================

    private String url;

    //===============================================
    // Constructors
    //===============================================

    NetworkException()
    {
        super();
    }

    //----

    public NetworkException(String errorMessage)
    {
        super(errorMessage);
    }

    //----

    public NetworkException(String errorMessage, String url)
    {
        // A null url is concatenated as the text "null", so ("Failed", null) gives "Failed at url
        // null".
        super(errorMessage + " at url " + url);

        this.url = url;
    }

    //----

    NetworkException(String errorMessage, String url, Throwable throwable)
    {
        // Package-private, like the no-argument constructor, so only same-package subclasses such
        // as TimeoutException can pass a cause together with a url.
        super(errorMessage + " at url " + url, throwable);

        this.url = url;
    }

    //----

    public NetworkException(String errorMessage, Throwable throwable)
    {
        super(errorMessage, throwable);

        // Any other cause, or a null cause, leaves url null.
        if(throwable instanceof NetworkException)
        {
            url = ((NetworkException) throwable).getUrl();
        }
    }

    //----

    public NetworkException(Exception exception, String url)
    {
        super(buildExceptionMessage(exception, url), exception);

        this.url = url;
    }

    //----

    public NetworkException(String statusMessage, int statusCode, String url)
    {
        super(buildStatusMessage(statusMessage, statusCode, url));

        this.url = url;
    }

    private static String buildStatusMessage(String message, int statusCode, String url)
    {
        if(!Validator.isNullOrEmpty(url))
        {
            try
            {
                message = statusCode + " " + message + " from url " + new URI(url);

                return message;
            }
            catch(Exception e)
            {
                // Do nothing
            }
        }

        // If any Exception occurs, fall back to the message without the url

        message = statusCode + " " + message;

        return message;
    }

    //----

    private static String buildExceptionMessage(Exception exception, String url)
    {
        String message;

        if(!Validator.isNullOrEmpty(url))
        {
            try
            {
                // Parsing acts as a check on the url; the URI's string form is what ends up in the
                // message.
                URI uri = new URI(url);

                message = NorneRaException.getFormattedMessage(exception) + " from url " + uri;

                return message;
            }
            catch(Exception e)
            {
                // If any Exception occurs, fall back to the message without the url

                if(Environment.isCommunicationDebug()) Log.w(TAG, e);
            }
        }

        message = NorneRaException.getFormattedMessage(exception);

        return message;
    }

    //===============================================
    // Getters & Setters
    //===============================================

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
