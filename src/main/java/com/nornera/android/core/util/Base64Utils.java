/*
 * Converts strings to and from Base64 text through android.util.Base64 with NO_WRAP, so encoded
 * output has no line breaks. The string overloads go through the byte overloads, and the
 * collection overloads apply the single-string versions element by element.
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public final class Base64Utils
{

    private Base64Utils()
    {
    }

    /**
     * Encodes a string into its Base64 representation.
     *
     * @param str the string to encode.
     * @return a representation of the str encoded.
     */
    public static String encode(String str)
    {
        // getBytes uses the platform default charset and decode builds its String with the same
        // default, so both sides must share it for text to round-trip.
        return encodeBytes(str.getBytes());
    }

    /**
     * Encodes a string from its byte array.
     *
     * @param array the array of bytes.
     * @return a string representing the byte array in Base64.
     */
    private static String encodeBytes(byte[] array)
    {
        return Base64.encodeToString(array, Base64.NO_WRAP);
    }

    /**
     * Decodes a string from a base 64 representation.
     *
     * @param base64encoded the base 64 encoded string.
     * @return the string representation.
     */
    public static String decode(String base64encoded)
    {
        return decode(base64encoded.getBytes());
    }

    /**
     * Decodes a string from its input stream.
     *
     * @param inputStream the stream of the encoded string.
     * @return the decoded string.
     * @throws IOException
     */
    public static String decode(InputStream inputStream) throws IOException
    {
        // Takes the bytes from StreamHelper.toByteArray and decodes them like a Base64 string.
        byte[] decoded = StreamHelper.toByteArray(inputStream);
        return decode(decoded);
    }

    /**
     * Decodes a string from a binary data.
     *
     * @param decoded byte array of Base64 encoded binary data.
     * @return the string representation.
     */
    public static String decode(byte[] decoded)
    {
        // Malformed Base64 makes android.util.Base64.decode throw IllegalArgumentException, which
        // is not caught here.
        return new String(Base64.decode(decoded, Base64.NO_WRAP));
    }

    /**
     * Encodes all strings from a string array.
     *
     * @param stringsOrigin an string array to be encoded.
     * @param stringsDestin a string array with the same size of the original where all the values
     *                      will be encoded.
     */
    public static <T extends Collection<String>> void encode(T stringsOrigin, T stringsDestin)
    {
        // The destination must be a different collection than the source, since it is emptied
        // before the source is read.
        stringsDestin.clear();
        for (String origin : stringsOrigin)
        {
            stringsDestin.add(encode(origin));
        }
    }

    /**
     * Decodes all strings from a string array.
     *
     * @param stringsOrigin an string array to be decoded.
     * @param stringsDestin a string array with the same size of the original where all the values
     *                      will be decoded.
     */
    public static <T extends Collection<String>> void decode(T stringsOrigin, T stringsDestin)
    {
        // Same clearing rule as encode; one malformed element aborts the loop with the destination
        // partly filled.
        stringsDestin.clear();
        for (String origin : stringsOrigin)
        {
            stringsDestin.add(decode(origin));
        }
    }
}
