package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * A class that provides two main functions:
 * </p>
 * <ul>
 * <li>print messages containing a {@link JSONObject};</li>
 * <li>convert a byte array to a {@link JSONObject};</li>
 * </ul>
 */
public final class JsonUtils {

    private static final String logTag = Logger.makeTag(JsonUtils.class);

    private JsonUtils() {}

    /**
     * Prints a JSON object into android system log.
     *
     * @param tag       the tag to be used for log messages
     * @param jsonObject the object to be logged
     */
    public static void print(String tag, JSONObject jsonObject) {
        // An indent of 1 gives pretty-printed output. If that fails, the compact form is logged as
        // a warning under this class's tag.
        try {
            Log.d(tag, jsonObject.toString(1));
        }
        catch (JSONException e) {
            Log.w(logTag, jsonObject.toString());
        }
    }

    /**
     * Decodes the bytes as UTF-8 and throws JSONException when the text is not a single JSON
     * object.
     */
    public static JSONObject toJsonObject(byte[] responseData) throws JSONException,
            UnsupportedEncodingException {
        String output = new String(responseData, "UTF-8");
        JSONObject jsonObject = new JSONObject(output);
        return jsonObject;
    }

    public static JSONArray toJsonArray(byte[] responseData) throws JSONException,
            UnsupportedEncodingException {
        return new JSONArray(new String(responseData, "UTF-8"));
    }
    

    /**
     * Converts a {@link JSONObject} to {@link HashMap}&lt;String, Object&gt;.
     *
     * @param jsonObject the object to be converted
     * @return the {@link HashMap} object
     */
    public static HashMap<String, Object> toHash(JSONObject jsonObject)
            throws JSONException {

        // Array values become Object[] holding the raw elements, which are not converted
        // recursively. Every other value is stored as its toString(), so nested objects become
        // strings and JSONObject.NULL becomes "null".
        HashMap<String, Object> data = new HashMap<>();
        Iterator<?> iterator = jsonObject.keys();

        while( iterator.hasNext() ) {
            String key = (String) iterator.next();
            Object value = jsonObject.get(key);
            if(value instanceof JSONArray){
                JSONArray array = (JSONArray) value;
                Object[] javaArray =  new Object[array.length()];
                for(int a = 0; a < array.length(); a++){
                    javaArray[a] = array.get(a);
                }
                data.put(key, javaArray);
                continue;
            }

            // Collection values are copied into an Object[] in iteration order.
            if(value instanceof Collection){
                Collection collection = (Collection)value;
                Object[] javaArray =  new Object[collection.size()];
                int c = 0;
                for(Object obj : collection){
                    javaArray[c++] = obj;

                }
                data.put(key, javaArray);
                continue;
            }

            data.put(key,value.toString());

        }
        return data;

    }
}
