/*
 * Holds a payload byte array together with two integer tags, one for how it was serialized and one
 * for how it was compressed. DataRequestor reads the tags to pick request headers and sends the
 * array as the body; the fields are set only by the constructors.
 */
package com.nornera.android.core.data.remote;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SerializedData
{

    /**
     * Serialization tags use 0 to 3 and compression tags use 100 and 101.
     */
    public static final int SERIALIZATION_TYPE_NONE = 0;
    public static final int SERIALIZATION_TYPE_JSON = 1;
    public static final int SERIALIZATION_TYPE_PROTOBUF = 2;
    public static final int SERIALIZATION_TYPE_OTHER = 3;

    public static final int COMPRESSION_TYPE_NONE = 100;
    public static final int COMPRESSION_TYPE_GZIP = 101;

    /**
     * With SOURCE retention these annotations only let lint check arguments; at run time any int
     * is accepted.
     */
    @IntDef({SERIALIZATION_TYPE_NONE, SERIALIZATION_TYPE_JSON, SERIALIZATION_TYPE_PROTOBUF,
            SERIALIZATION_TYPE_OTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SerializationType
    {
    }

    @IntDef({COMPRESSION_TYPE_NONE, COMPRESSION_TYPE_GZIP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CompressionType
    {
    }

    private byte[] data;
    private @SerializationType
    int serializationType;
    private @CompressionType
    int compressionType;

    /**
     * Omitting the compression tag means COMPRESSION_TYPE_NONE.
     */
    public SerializedData(byte[] data, @SerializationType int serializationType)
    {
        this(data, serializationType, COMPRESSION_TYPE_NONE);
    }

    public SerializedData(byte[] data, @SerializationType int serializationType, @CompressionType int compressionType)
    {
        this.data = data;
        this.serializationType = serializationType;
        this.compressionType = compressionType;
    }

    public int getSerializationType()
    {
        return serializationType;
    }

    public int getCompressionType()
    {
        return compressionType;
    }

    public byte[] getData()
    {
        // This returns the stored array itself, so changes made by the caller show up in this
        // object.
        return data;
    }
}
