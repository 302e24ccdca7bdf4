/*
 * Times a single request and writes debug log lines about it. The constructor records the start
 * time with the URL and parameter text, and each print method logs the milliseconds elapsed since
 * then. One instance therefore belongs to one request and should be created just before that
 * request starts. Nothing is logged unless Environment.isCommunicationDebug() returns true.
 */
package com.nornera.android.core.communication.util;

import android.util.Log;

import com.nornera.android.core.Environment;

import java.util.Locale;

public class CommunicationLogger
{
    private final long startTime;
    private final String url;
    private final String params;

    public CommunicationLogger(String url, String params)
    {
        this.startTime = System.currentTimeMillis();
        this.url = url;
        this.params = params;
    }

    /**
     * Reads the clock on every call: built at 1000 ms and called at 1250 ms, it returns 250.
     */
    public long logLength()
    {
        return System.currentTimeMillis() - startTime;
    }

    public void printLength()
    {
        if (Environment.isCommunicationDebug())
        {
            Log.i("CommunicationLogger", String.format(Locale.US, "Request at url [ + %s + ] - lenth [%d] ",
                                                       url, logLength()));
        }
    }

    /**
     * The cache flag only changes the wording, to mark a result served from cache; the parameter
     * text is always included here.
     */
    public void printWithUrlAndParams(boolean cache)
    {
        if (Environment.isCommunicationDebug())
        {

            if (cache)
            {
                Log.i("CommunicationLogger", String.format(Locale.US, "Returning Cached Request at url [%s] with params [%s] " +
                                                                   "- lenth [%d] ", url, params, logLength()));
            }
            else
            {
                Log.i("CommunicationLogger", String.format(Locale.US, "Returning Request at url [%s] with params [%s] - " +
                                                                   "lenth [%d] ", url, params, logLength()));
            }
        }
    }

    /**
     * Same as printWithUrlAndParams but leaves the parameter text out of the message.
     */
    public void printWithUrl(boolean cache)
    {
        if (Environment.isCommunicationDebug())
        {

            if (cache)
            {
                Log.i("CommunicationLogger", String.format(Locale.US, "Returning Cached Request at url [%s] - lenth [%d] ",
                                                           url, logLength()));
            }
            else
            {
                Log.i("CommunicationLogger", String.format(Locale.US, "Returning Request at url [%s] lenth [%d] ", url,
                                                           logLength()));
            }
        }
    }
}
