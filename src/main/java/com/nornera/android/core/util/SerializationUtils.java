package com.nornera.android.core.util;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from byte arrays; every failure is reported as
 * InvalidMappingException.
 */
public final class SerializationUtils
{

  private static final String logTag = Logger.makeTag(SerializationUtils.class);

  private SerializationUtils()
  {
  }

  /**
   * <p>
   * Serializes an {@code Object} to the specified stream.
   * </p>
   * <p>
   * The stream will be closed once the object is written. This avoids the need for a finally clause
   * in the calling code.
   * </p>
   *
   * @param obj    the object to serialize to bytes, may be null
   * @param outputStream the stream to write to, must not be null
   * @throws InvalidMappingException if {@code outputStream} is {@code null} or the serialization fails
   */
  private static void writeObjectTo(final Serializable obj, final OutputStream outputStream)
      throws InvalidMappingException
  {
    if (outputStream == null)
    {
      // This is checked before serialization, so a null stream is reported the same way as a
      // serialization failure.
      throw new InvalidMappingException("The OutputStream must not be null");
    }
    ObjectOutputStream out = null;
    try
    {
      // stream closed in the finally
      out = new ObjectOutputStream(outputStream);
      out.writeObject(obj);

    }
    catch (final IOException ex)
    {
      // If obj is null, this message would throw NullPointerException, although writing null
      // itself succeeds.
      throw new InvalidMappingException(obj.getClass().getSimpleName() + " serialization has failed",
          ex);
    }
    finally
    {
      // Closing the object stream also closes the underlying output stream, which was flushed when
      // it was written.
      StreamHelper.close(out);
    }
  }

  /**
   * <p>
   * Serializes an {@code Object} to a byte array for storage/serialization.
   * </p>
   *
   * @param obj the object to serialize to bytes
   * @return a byte[] with the converted Serializable
   * @throws InvalidMappingException if the serialization fails
   */
  public static byte[] serialize(final Serializable obj) throws InvalidMappingException
  {
    // 512 is only the starting capacity; the buffer grows as needed.
    final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
    writeObjectTo(obj, baos);
    return baos.toByteArray();
  }


  /**
   * <p>
   * Deserializes an {@code Object} from the specified stream.
   * </p>
   *
   * @param inputStream the serialized object input stream, must not be null
   * @return the deserialized object
   * @throws IllegalArgumentException if {@code inputStream} is {@code null}
   */
  @SuppressWarnings("unchecked")
  // may fail with CCE if serialised form is incorrect
  private static <T> T readObjectFrom(InputStream inputStream) throws InvalidMappingException
  {
    if (inputStream == null)
    {
      throw new IllegalArgumentException("The InputStream must not be null");
    }
    ObjectInputStream in = null;
    try
    {
      // stream closed in the finally
      in = new ObjectInputStream(inputStream);
      // The unchecked cast is only checked where the caller uses the result, so a type mismatch
      // often shows up there and not in the catch below.
      return (T) in.readObject();

    }
    catch (final ClassCastException ex)
    {
      // may fail with CCE if serialised form is incorrect
      throw new InvalidMappingException("Object serialization has failed" + ex);
    }
    catch (final IOException ex)
    {
      throw new InvalidMappingException("Object serialization has failed" + ex);
    }
    catch (final ClassNotFoundException ex)
    {
      throw new InvalidMappingException("Object serialization has failed" + ex);
    }
    finally
    {
      StreamHelper.close(in);
    }
  }

  /**
   * <p>
   * Deserializes an {@code Object} from the specified serialized byte array.
   * </p>
   *
   * @param objectData the serialized object, must not be null
   * @return the deserialized object
   */
  public static <T> T deserialize(final byte[] objectData) throws InvalidMappingException
  {
    if (objectData == null)
    {
      throw new IllegalArgumentException("The byte[] must not be null");
    }
    // The type of the result is inferred from the caller's assignment.
    return SerializationUtils.<T>readObjectFrom(new ByteArrayInputStream(objectData));
  }
}
