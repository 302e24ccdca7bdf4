package com.nornera.android.core.util;

/**
 * An exception to be thrown when an MD5 check fails
 */
public class MD5CheckFailedException extends Exception
{
    /**
     * @param error the error message
     */
    public MD5CheckFailedException(String error)
    {
        super(error);
    }
}
