package com.nornera.android.core.data.remote;

import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will convert the data stored into a array of JSONs, adding the
 * extra info to the values of each event, resulting in the physical data which will
 * be sent through the wires
 */
public class JSONProcessor
        implements Processor
{
    /**
     * Tag for logging purposes.
     */
    private static final String logTag = Logger.makeTag(JSONProcessor.class);

    /**
     * Additional information to be added to the requests
     */
    private Map<String, Serializable> extraInfo;

    public JSONProcessor()
    {
        extraInfo = new HashMap<>();
    }

    @Override
    public SerializedData process(SparseArray<StorageEntry> dumpDic)
            throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The JSON is written by hand as {"records":[obj, obj, ...]} so that records from every
        // entry form one flat array.
        bytes.write("{\"records\":[".getBytes());

        int receivedEventsSize = dumpDic.size();
        boolean isFirstRecord = true;
        // For each received events
        for (int i = 0; i < receivedEventsSize; i++)
        {
            // Gets the event identifier and its data
            StorageEntry entry = dumpDic.get(dumpDic.keyAt(i));

            // For each stored event of the same identifier
            int eventsSize = entry.getValuesList().size();
            for (int j = 0; j < eventsSize; j++)
            {
                // Gets the information of the event
                Map<String, Serializable> values = (Map) entry.getValuesList().get(j);
                // Extra info is merged into the stored map itself and overwrites event keys with
                // the same name.
                values.putAll(extraInfo);

                JSONObject object = toJsonObject(values);

                // A separator is written before every record except the first one overall; for
                // example, with two entries of 2 and 1 records, three objects are joined by two ",
                // ".
                if (!isFirstRecord)
                {
                    bytes.write(", ".getBytes());
                }
                isFirstRecord = false;
                bytes.write(object.toString().getBytes());
            }
        }

        bytes.write("]}".getBytes());
        return new SerializedData(bytes.toByteArray(), SerializedData.SERIALIZATION_TYPE_JSON, SerializedData.COMPRESSION_TYPE_NONE);
    }

    @Override
    public void addExtraInfo(Map<String, Serializable> extraInfo)
    {
        // Later calls add to and overwrite earlier extras; nothing here removes keys.
        this.extraInfo.putAll(extraInfo);
    }

    private Object toJsonValue(Serializable value)
    {
        if (value instanceof List)
        {
            return toJsonList((List) value);
        }
        else if (value instanceof Map)
        {
            return toJsonObject((Map) value);
        }
        else if (value instanceof Set)
        {
            return toJsonSet((Set) value);
        }
        // Values other than lists, maps or sets are passed to org.json as they are.
        return value;
    }

    private <T extends Serializable> JSONArray toJsonSet(Set<T> values)
    {
        JSONArray jsonArray = new JSONArray();
        Iterator<T> iterator = values.iterator();

        while (iterator.hasNext())
        {
            T value = iterator.next();
            Object jsonValue = toJsonValue(value);
            // Null elements are dropped from arrays rather than written as JSON null.
            if (jsonValue != null)
            {
                jsonArray.put(jsonValue);
            }
        }

        return jsonArray;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    JSONObject toJsonObject(Map<String, Serializable> map)
    {
        JSONObject json = new JSONObject();
        Iterator<Map.Entry<String, Serializable>> iterator = map.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<String, Serializable> entry = iterator.next();
            try
            {
                // putOpt skips null keys and values; a value org.json rejects drops only that key.
                json.putOpt(entry.getKey(), toJsonValue(entry.getValue()));
            }
            catch (JSONException e)
            {
                // Do nothing...
            }
        }

        return json;
    }

    private JSONArray toJsonList(List<Serializable> list)
    {
        JSONArray jsonArray = new JSONArray();
        Iterator<Serializable> iterator = list.iterator();

        while (iterator.hasNext())
        {
            Serializable value = iterator.next();
            Object jsonValue = toJsonValue(value);
            if (jsonValue != null)
            {
                jsonArray.put(jsonValue);
            }
        }

        return jsonArray;
    }
}
