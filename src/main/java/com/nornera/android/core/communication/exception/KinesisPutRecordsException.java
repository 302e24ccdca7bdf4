/*
 * Carries only an error message up to NorneRaException; it adds no fields and no behaviour of its
 * own.
 */
package com.nornera.android.core.communication.exception;

import com.nornera.android.core.exception.NorneRaException;

public class KinesisPutRecordsException extends NorneRaException
{
    //===============================================
    // Constructors
    //===============================================

    public KinesisPutRecordsException(String errorMessage)
    {
        super(errorMessage);
    }
}
