/*
 * Turns a storage operation into a flat key-to-value map for event reporting. The integer
 * operation code becomes a word through name(), and the storage name, version, entry counts and
 * sizes before and after are copied as they are. Unlike the request mapping, nothing is filtered,
 * so a null value is stored under its key.
 */
package com.nornera.android.core.serialization;

import com.nornera.android.core.data.local.database.StorageOperation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A storage operation's figures as event values (keys of JSONMapping.StorageOperation).
 */
public final class StorageOperationSerialization
{
    private StorageOperationSerialization()
    {
    }

    public static Map<String, Serializable> toMap(StorageOperation operation)
    {
        Map<String, Serializable> map = new HashMap<>();
        // The integer code is written as a word, so consumers never see the raw constant.
        map.put("operation", name(operation.getOperation()));
        map.put("storage_name", operation.getStorageName());
        map.put("storage_version", operation.getStorageVersion());
        map.put("entries_before", operation.getEntriesBefore());
        map.put("entries_after", operation.getEntriesAfter());
        map.put("size_before", operation.getSizeBefore());
        map.put("size_after", operation.getSizeAfter());
        return map;
    }

    private static String name(int operation)
    {
        switch (operation)
        {
            case StorageOperation.INSERT:
                return "insert";
            case StorageOperation.DUMP:
                return "dump";
            case StorageOperation.CLEAN:
                return "clean";
            case StorageOperation.TRIM:
                return "trim";
            // Any code other than the four known constants is reported under this name.
            default:
                return "trim_error";
        }
    }
}
