/*
 * Turns raw response bytes into a typed result. The constants cover JSON objects and JSON arrays,
 * both parsed by JsonUtils, and Android bitmaps, and a failed conversion is reported by throwing
 * from convert.
 */
package com.nornera.android.core.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornera.android.core.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DataConversor<T>
{
    public static final DataConversor<JSONObject> JSON = new DataConversor<JSONObject>()
    {
        @Override
        public JSONObject convert(byte[] input) throws Exception
        {
            return parseJsonObject(input);
        }

        public JSONObject parseJsonObject(byte[] input) throws Exception
        {
            return JsonUtils.toJsonObject(input);
        }
    };

    public static final DataConversor<JSONArray> JSON_ARRAY = new DataConversor<JSONArray>()
    {
        @Override
        public JSONArray convert(byte[] input) throws Exception
        {
            return parseJsonArray(input);
        }

        public JSONArray parseJsonArray(byte[] input) throws Exception
        {
            return JsonUtils.toJsonArray(input);
        }
    };

    public static final DataConversor<Bitmap> BITMAP = new DataConversor<Bitmap>()
    {
        @Override
        public Bitmap convert(byte[] input) throws Exception
        {
            return decodeBitmap(input);
        }

        public Bitmap decodeBitmap(byte[] input) throws Exception
        {
            // BitmapFactory.decodeByteArray returns null rather than throwing when the bytes are
            // not a decodable image, and a null input fails on input.length.
            return BitmapFactory.decodeByteArray(input, 0, input.length);
        }
    };

    public T convert(byte[] input) throws Exception;
}
