/*
 * Two URL helpers. Instances wrap Android's Uri.Builder parsed from a URL and render it back as
 * text. The static appendQueryToUrl appends query parameters to a URL by string building, as
 * HttpRequestParams.buildUrl does. Keys and values are URL-encoded as UTF-8, array and collection
 * values become a single comma-joined parameter, and empty ones are left out.
 */
package com.nornera.android.core.communication.util;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

public class URIBuilder
{
    private final Uri.Builder uriBuilder;

    /**
     * Package-private; RestfulMethod creates one from its current URL.
     */
    URIBuilder( String url )
    {
        uriBuilder = Uri.parse( url ).buildUpon();
    }

    public Uri build()
    {
        return uriBuilder.build();
    }

    @Override
    public String toString()
    {
        return uriBuilder.build().toString();
    }

    public static String appendQueryToUrl( @NonNull String baseUrl, @NonNull Map<String, Object> params ) throws UnsupportedEncodingException
    {
        // Creates the final URL with params
        StringBuilder builtUrl = new StringBuilder( baseUrl );

        for ( Map.Entry<String, Object> entry : params.entrySet() )
        {
            String key = entry.getKey();
            Object value = entry.getValue();

            if ( value.getClass().isArray() )
            {
                Object[] array = (Object[]) value;
                // An empty array adds nothing, not even the key.
                if ( array.length > 0 )
                {
                    appendArrayParam( builtUrl, array, key );
                }
            }
            else if ( value instanceof Collection )
            {
                Collection collection = (Collection) value;
                if ( collection.size() > 0 )
                {
                    appendCollectionParam( builtUrl, collection, key );
                }
            }
            else
            {
                // Uses '?' for the first parameter and '&' afterwards, including when the base URL
                // already carries a query.
                builtUrl.append( !builtUrl.toString().contains( "?" ) ? "?" : "&" );
                builtUrl.append( String.format( "%s=%s", encode( key ), encode( value.toString() ) ) );
            }
        }

        return builtUrl.toString();
    }

    private static void appendArrayParam( StringBuilder builtUrl, Object[] array, String key ) throws UnsupportedEncodingException
    {
        builtUrl.append( !builtUrl.toString().contains( "?" ) ? "?" : "&" );
        builtUrl.append( encode( key ) ).append( "=" );

        int i = 0;
        int last = array.length;
        for ( Object aValue : array )
        {
            if ( aValue != null )
            {
                builtUrl.append( encode( aValue.toString() ) );
                // A comma follows each non-null element unless it sits at the last index, so ["a",
                // "b"] renders as a,b.
                if ( i + 1 != last )
                {
                    builtUrl.append( ',' );
                }
            }
            i++;
        }
    }

    private static void appendCollectionParam( StringBuilder builtUrl, Collection<?> coll, String key ) throws UnsupportedEncodingException
    {
        builtUrl.append( !builtUrl.toString().contains( "?" ) ? "?" : "&" );
        builtUrl.append( encode( key ) ).append( "=" );

        int i = 0;
        int last = coll.size();
        for ( Object aValue : coll )
        {
            if ( aValue != null )
            {
                builtUrl.append( encode( aValue.toString() ) );
                if ( i + 1 != last )
                {
                    builtUrl.append( ',' );
                }
            }
            i++;
        }
    }

    private static String encode( String value ) throws UnsupportedEncodingException
    {
        // Form encoding turns spaces into '+', and commas inside values become %2C so they stay
        // distinct from the separators.
        return URLEncoder.encode( value, "UTF-8" );
    }

}
