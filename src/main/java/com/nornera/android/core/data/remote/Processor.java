package com.nornera.android.core.data.remote;

import android.util.SparseArray;

import com.nornera.android.core.data.local.StorageEntry;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * Interface to process all the data stored
 */
public interface Processor
{

    /**
     * This method is called to process a stored information. This information can
     * be of any source.
     *
     * @param dumpDic Stored data as a dictionary. Each entry is a group of values
     *                  which should result in a remote request (and a group will be
     *                  the same event to be sent multiple times)
     * @return Object of type {@link SerializedData} to be converted to bytes
     * @throws IOException If the serialization of the object was not possible
     */
    SerializedData process(SparseArray<StorageEntry> dumpDic)
            throws IOException;

    /**
     * Adds info that will be appended to the stored data
     *
     * @param values Information to be added
     */
    void addExtraInfo(Map<String, Serializable> values);

}
