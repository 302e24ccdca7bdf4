/*
 * Finds the device's default WebView user agent once and caches it in a static field. The method
 * is synchronized, so concurrent first callers compute the value only once. API 17 and later ask
 * WebSettings directly. Older releases try a hidden WebSettings constructor by reflection and, if
 * that fails, build a WebView on the main thread while the caller waits.
 */
package com.nornera.android.core.communication.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.core.util.Holder;
import com.nornera.android.core.util.ThreadPool;

import java.lang.reflect.Constructor;

public final class WebViewHelper
{
    private static String defaultUserAgent;

    private WebViewHelper()
    {
    }

    /**
    * Gets the default user agent string from a web view with enough context to provide proper
    * information for the server, including what kind of a device it is.
    *
    * @return the default user agent
    */
    public synchronized static String getDefaultUserAgentString( final Context context )
    {
        if( defaultUserAgent == null )
        {
            // JELLY_BEAN_MR1 is API 17, the level where WebSettings.getDefaultUserAgent exists.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
            {
                defaultUserAgent = DefaultUserAgent.getDefaultUserAgent( context );
            }
            else
            {
                try
                {
                    Constructor<WebSettings> constructor =
                            WebSettings.class
                                    .getDeclaredConstructor( Context.class, WebView.class );
                    constructor.setAccessible( true );

                    try
                    {
                        // The WebView argument is null; only the context is given to the settings
                        // object.
                        WebSettings settings = constructor.newInstance( context, null );
                        defaultUserAgent = settings.getUserAgentString();
                    }
                    finally
                    {
                        // Access is turned off again even when newInstance throws.
                        constructor.setAccessible( false );
                    }
                }
                catch( Exception e )
                {
                    // True means the main-thread task has not finished; the holder serves as both
                    // the flag and the lock the caller waits on.
                    final Holder<Boolean> holder = new Holder<Boolean>( true );
                    ThreadPool.executeInMain( new Runnable()
                    {
                        @Override
                        public void run( )
                        {
                            // WebView instances are created on the main thread, so this runs there
                            // rather than on the calling thread.
                            defaultUserAgent = new WebView( context ).getSettings().getUserAgentString();

                            synchronized(holder)
                            {
                                holder.set( false );
                                holder.notifyAll();
                            }
                        }
                    } );

                    synchronized( holder )
                    {
                        // The loop rechecks the flag, so a wakeup before the task finishes, or an
                        // ignored interrupt, goes back to waiting.
                        while( holder.get() )
                        {
                            try
                            {
                                holder.wait();
                            }
                            catch( InterruptedException ignored )
                            {
                            }
                        }
                    }
                }
            }
        }

        return defaultUserAgent;
    }

    /**
     * Keeps the API 17 call in its own class, reached only after the version check.
     */
    @TargetApi(17)
    private static class DefaultUserAgent
    {
        /* package */ static String getDefaultUserAgent( Context context )
        {
            return WebSettings.getDefaultUserAgent( context );
        }
    }
}
