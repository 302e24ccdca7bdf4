package com.nornera.android.core.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers; the copy and read methods close the input stream they are given.
 */
public final class StreamHelper
{

  public final static int DEFAULT_BUFFER_SIZE = 1024 * 4;

  private StreamHelper() {}

  /**
   * Reads stream to string.
   * 
   * @param is the is
   * @return the string
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public static String toString(final InputStream is) throws IOException
  {
    if (is == null)
    {
      return null;
    }
    // Decodes with the platform default charset.
    return new String(toByteArray(is));
  }

  /**
   * Copies the contents of an {@code InputStream} to an {@code OutputStream}.
   */
  public static int copy(InputStream in, OutputStream out) throws IOException
  {
    long count = copyStream(in, out);
    if (count > Integer.MAX_VALUE)
    {
      // -1 signals that the byte count does not fit in an int; the data has still been copied.
      return -1;
    }
    return (int) count;
  }

  private static long copyStream(InputStream in, OutputStream out) throws IOException
  {
    try
    {
      long decoded = 0;
      byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
      int n;
      while (-1 != (n = in.read(buffer)))
      {
        out.write(buffer, 0, n);
        decoded += n;
      }
      return decoded;
    }
    finally
    {
      // Only the input is closed; the output stream is left open for the caller.
      StreamHelper.close(in);
    }
  }

  /**
   * Bytes to stream.
   * 
   * @param bytes the bytes
   * @return the input stream
   */
  public static InputStream fromBytes(byte[] bytes)
  {
    return new ByteArrayInputStream(bytes);
  }

  /**
   * Reads the contents of the given {@code InputStream} as a {@code byte[]}. For large streams,
   * consider writing to a file, without reading the entire stream into memory
   * 
   * @param input Where to read data from.
   * @return The contents of the stream as a byte array.
   * @throws java.io.IOException if an I/O problem occurs.
   */
  public static byte[] toByteArray(@NonNull final InputStream input) throws IOException
  {
    ByteArrayOutputStream output = null;
    try
    {
      output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = input.read(buffer, 0, buffer.length)) != -1)
      {
        output.write(buffer, 0, n);
      }
      output.flush();
      return output.toByteArray();
    }
    finally
    {
      close(output);
      // The input is closed here as well, even though the caller opened it.
      close(input);
    }
  }

  /**
   * Closes the specified {@link Closeable}, ignoring any {@link IOException}.
   * 
   * @param closeable the closeable to close
   */
  public static void close(Closeable closeable)
  {
    if (closeable != null)
    {
      try
      {
        closeable.close();
      }
      catch (IOException e)
      {
      }
    }
  }
}
