/*
 * Unchecked exception for a failed conversion, built from a text message or a wrapped cause.
 */
package uk.co.gardaza.easycursor.exceptions;

public class ConversionErrorException extends RuntimeException {
    public ConversionErrorException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * The argument becomes the cause; the message is taken from its toString.
     */
    public ConversionErrorException(final Exception detailMessage) {
        super(detailMessage);
    }
}
