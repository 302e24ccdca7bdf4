/*
 * Two helpers for turning data into other forms. toHex renders each byte as two lower-case hex
 * digits. toByteArray and fromByteArray round-trip a value through standard Java object
 * serialization.
 */
package com.nornera.android.core.communication.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Bytes as lower-case hex, and values to and from Java serialization.
 */
public final class BinaryUtils
{
    private BinaryUtils()
    {
    }

    public static String toHex(byte[] data)
    {
        // Each byte becomes exactly two characters, so the capacity is exact.
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data)
        {
            // The masks drop the sign extension. For example, byte 0xA3 (-93) gives high nibble
            // 10, written as 'a', and low nibble 3, giving "a3"; Character.forDigit yields
            // lower-case letters.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    public static byte[] toByteArray(Object value) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray so that its buffered data is flushed into bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }

    public static Object fromByteArray(byte[] data) throws IOException, ClassNotFoundException
    {
        // readObject builds whatever class the bytes name, and throws ClassNotFoundException when
        // that class is not present.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)))
        {
            return in.readObject();
        }
    }
}
