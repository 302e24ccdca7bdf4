package com.nornera.android.location.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * Checked API exception for a failed visit result, carrying the message and the underlying cause.
 */
public class VisitResultException extends NorneRaAPIException
{

    /**
     * Instantiates a new visit result exception.
     *
     * @param message   the message
     * @param throwable the throwable
     */
    public VisitResultException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
