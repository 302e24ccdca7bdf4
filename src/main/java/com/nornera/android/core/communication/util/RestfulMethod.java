/*
 * Pairs an HTTP verb code with a URL and turns the code into the verb name. It rewrites the URL in
 * place, either through format arguments or through a lazily built URI builder.
 */
package com.nornera.android.core.communication.util;

public final class RestfulMethod
{
    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private String url;
    private URIBuilder uriBuilder;

    public RestfulMethod( int method, String url )
    {
        this.method = method;
        this.url = url;
    }

    /**
     * Copies the verb and URL only; the copy creates its own URI builder on its first createQuery.
     */
    public RestfulMethod( RestfulMethod restfulMethod )
    {
        this.method = restfulMethod.method;
        this.url = restfulMethod.url;
    }

    public static RestfulMethod get( String url )
    {
        return new RestfulMethod( GET, url );
    }

    public static RestfulMethod post( String url )
    {
        return new RestfulMethod( POST, url );
    }

    public static RestfulMethod put( String url )
    {
        // PUT and DELETE use the codes 2 and 3 directly, and getMethod matches the same literals.
        return new RestfulMethod( 2, url );
    }

    public static RestfulMethod delete( String url )
    {
        return new RestfulMethod( 3, url );
    }

    public String getMethod()
    {
        // Any other code, such as 7, falls through the switch and yields "GET".
        String method = "GET";

        switch ( this.method )
        {
            case GET:
                method = "GET";
                break;
            case POST:
                method = "POST";
                break;
            case 2:
                method = "PUT";
                break;
            case 3:
                method = "DELETE";
                break;
        }

        return method;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    public RestfulMethod formatUrl( Object... args )
    {
        // Example: "/users/%s" with argument 42 becomes "/users/42". The format string itself is
        // replaced, so a second call formats the result of the first.
        this.url = String.format( url, args );
        return this;
    }

    public RestfulMethod createQuery()
    {
        this.url = getUriBuilder().toString();
        return this;
    }

    private URIBuilder getUriBuilder()
    {
        if ( uriBuilder == null )
        {
            uriBuilder = new URIBuilder( this.url );
        }
        return uriBuilder;
    }
}
