/*
 * Specializes the HTTP request builder so response bodies are decoded into a Bitmap by passing the
 * raw bytes to DataConversor.BITMAP; subclasses still supply the rest.
 */
package com.nornera.android.core.communication.builders;

import android.graphics.Bitmap;

import com.nornera.android.core.communication.DataConversor;
import com.nornera.android.core.exception.ErrorHandlerManager;

public abstract class SimpleBitmapHttpRequestBuilder extends SimpleHttpRequestBuilder<Bitmap>
{
    public SimpleBitmapHttpRequestBuilder()
    {
    }

    public SimpleBitmapHttpRequestBuilder(ErrorHandlerManager errorHandlerManager)
    {
        super(errorHandlerManager);
    }

    @Override
    public Bitmap convert(byte[] response) throws Exception
    {
        return DataConversor.BITMAP.convert(response);
    }
}
