package com.nornera.android.core.communication;

import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

/**
 * A converter callback to turn byte arrays into application types.
 */
public interface DataConverter<T>
{
    /**
     * A converter that converts bytes into a JSON object.
     */
    DataConverter<JSONObject> JSON = new DataConverter<JSONObject>()
    {
        @Override
        public JSONObject convert(byte[] data) throws Exception
        {
            // Parsing errors propagate, and the caller turns them into an unhandled error.
            return JsonUtils.toJsonObject(data);
        }
    };

    /**
     * The implementation that will convert bytes into an application type.
     *
     * @param data the bytes to be converted.
     * @return result the converted object.
     * @throws Exception any throwable that can occur when converting the data.
     */
    T convert(byte[] data) throws Exception;
}
