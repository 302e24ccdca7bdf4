/*
 * Provides HTTP header names and values, ready-made header maps for common request kinds, a
 * content-type compatibility check and gzip compression of request bodies. Each header-group
 * method returns a new map, so callers may add entries without touching other requests, as
 * HttpRequestParams.addHeader does on the map set by JsonRequestParams.
 */
package com.nornera.android.core.communication.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * Contains HTTP headers as static methods
 */

public final class HttpUtils
{
    // Existent headers
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ENCODING = "Content-Encoding";

    public static final String UTF_8 = "UTF-8";
    public static final String GZIP_ENCODING = "gzip";

    public static final String ACCEPT = "Accept";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT = "text/plain";

    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String CACHE_CONTROL_NO_CACHE = "no-cache";
    public static final String CACHE_CONTROL_NO_STORE = "no-store";

    private HttpUtils()
    {
    }

    /**
     * Declares a gzip-encoded body, the form produced by gzip() below.
     */
    public static HashMap<String, String> getHeaderGroupForGzip()
    {
        HashMap<String, String> headerGroup = new HashMap<String, String>();
        headerGroup.put( CONTENT_ENCODING, GZIP_ENCODING );
        return headerGroup;
    }

    public static HashMap<String, String> getHeaderGroupForJson()
    {
        HashMap<String, String> headerGroup = new HashMap<String, String>();
        headerGroup.put( ACCEPT, CONTENT_TYPE_JSON );
        return headerGroup;
    }

    public static HashMap<String, String> getHeaderGroupForAnything()
    {
        HashMap<String, String> headerGroup = new HashMap<String, String>();
        headerGroup.put( ACCEPT, "*/*" );
        return headerGroup;
    }

    public static HashMap<String, String> getHeaderGroupForHtml( Context context )
    {
        HashMap<String, String> headerGroup = new HashMap<String, String>();
        headerGroup.put( ACCEPT, CONTENT_TYPE_TEXT_HTML );
        // On older platforms the user agent lookup may wait for a WebView to be created on the
        // main thread.
        headerGroup.put( "User-Agent", WebViewHelper.getDefaultUserAgentString( context ) );
        return headerGroup;
    }

    /**
     * Together with getOauthBody this forms a client-credentials token request: Basic credentials
     * in the Authorization header and a form-encoded body.
     */
    public static HashMap<String, String> getHeaderGroupForOauth( String id, String secret )
    {
        HashMap<String, String> headerGroup = new HashMap<String, String>();
        String auth = id + ":" + secret;
        // The header carries the plain Base64 of id:secret. getBytes uses the platform default charset.
        auth = "Basic " + Base64.encodeToString( auth.getBytes(), Base64.NO_WRAP );
        headerGroup.put( "Authorization", auth );
        // Matches the form-encoded body returned by getOauthBody.
        headerGroup.put( CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8" );
        return headerGroup;
    }

    public static String getOauthBody( )
    {
        return "grant_type=client_credentials";
    }

    // A null or "*/*" expected type accepts any received type
    public static boolean isAcceptableContentType( String expectedContentType,
                                                   String receivedContentType )
    {
        if ( expectedContentType != null && !expectedContentType.equals( "*/*" ) )
        {
            // A specific type was expected but the reply named none, so it is rejected.
            if ( receivedContentType == null )
            {
                return false;
            }
            else
            {
                // Both parts are used as regular expressions, e.g. "application/json" against
                // "application/json" matches; a received value with no "/" is not acceptable.
                String expectedHints[] = expectedContentType.split( "/" );
                // Cuts the received value at its first ';', e.g. "text/html; charset=utf-8"
                // becomes "text/html", before splitting on '/'.
                int paramStart = receivedContentType.indexOf( ';' );
                String receivedType = paramStart >= 0
                        ? receivedContentType.substring( 0, paramStart ) : receivedContentType;
                // Trimming removes spaces left around the type, and only the first two '/' parts
                // are compared; a pattern such as "text/.*" accepts "text/html".
                String receivedHints[] = receivedType.trim().split( "/" );
                if ( receivedHints.length < 2 )
                {
                    return false;
                }

                // Received parameters are dropped, so "application/json;charset=utf-8"
                // matches a plain "json" pattern.
                return (receivedHints[0].matches( expectedHints[0] )
                        && receivedHints[1].matches( expectedHints[1] ));
            }
        }

        // Reached only when no specific type was expected.
        return true;
    }

    /**
     * Compresses the whole body in memory and returns the gzip bytes; an empty array yields a
     * valid gzip stream with no content.
     */
    public static byte[] gzip( byte[] body ) throws IOException
    {
        GZIPOutputStream gzipOStream = null;
        ByteArrayOutputStream outputStream = null;

        try
        {
            outputStream = new ByteArrayOutputStream();
            gzipOStream = new GZIPOutputStream( outputStream );

            gzipOStream.write( body );
            gzipOStream.flush();
        }
        finally
        {
            if ( gzipOStream != null )
            {
                // Closing finishes the gzip stream and writes its trailer into the byte buffer.
                // The result is read only after this, since bytes taken before the close would be
                // incomplete.
                gzipOStream.close();
            }
        }

        return outputStream.toByteArray();
    }

}
