package com.nornera.android.core.communication.util;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.cache.CacheManager;

/**
 * Class used to indicate whether this response should be cached and its key string
 */

public class CacheConfig
{
    public enum Type
    {
        /**
         * This type indicates that the request should not be cached. This is the default.
         */
        DISABLED,

        /**
         * This type indicates that the request should be cached with its key.
         */
        DEFAULT,

        /**
         * This type indicates the request cache should be updated always.
         */
        FORCE_UPDATE
    }

    /**
     * The key identifies the cached entry; it is null for configs made by getDisabledConfig.
     */
    private String key;
    private Type type;
    private CacheManager cacheManager;

    /**
     * Constructs a CacheConfig object with only its type set.
     */

    private CacheConfig( Type type )
    {
        this.type = type;
    }

    /**
     * Uses the SDK's cache in the app's cache folder.
     */
    public CacheConfig( String key, Type type )
    {
        this( key, type, CacheManager.getInstance( AppContext.get() ) );
    }

    public CacheConfig( String key, Type type, CacheManager cacheManager )
    {
        this.key = key;
        this.type = type;
        this.cacheManager = cacheManager;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public Type getType()
    {
        return type;
    }

    public void setType( Type type )
    {
        this.type = type;
    }

    public CacheManager getCacheManager()
    {
        return cacheManager;
    }

    public boolean isEnabled()
    {
        // Only DEFAULT counts as enabled; FORCE_UPDATE returns false.
        return this.getType() == Type.DEFAULT;
    }

    public static CacheConfig getDisabledConfig()
    {
        // A new object on each call, so changing one caller's config does not affect others.
        return new CacheConfig( Type.DISABLED );
    }
}
