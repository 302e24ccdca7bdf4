package com.nornera.android.core.data.local;

import android.util.SparseArray;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Storage for key-value pairs grouped by feature. It is responsible for inserting values,
 * trimming and cleaning the stored values.
 */
public interface Storage
{

    /**
     * The insertion has succeeded. The size is still below the defined limit.
     */
    int SUCCESS = 1;

    /**
     * The insertion has succeeded. The storage has reached the defined limit in capacity.
     */
    int FULL_STORAGE = 2;

    /**
     * There was an error during the insertion.
     */
    int ERROR = 3;

    /**
     * The return code for the {@link #insert(int, Map)} operation. It describes if the operation
     * was successful.
     *
     * @see #SUCCESS
     * @see #FULL_STORAGE
     * @see #ERROR
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StorageResult
    {
    }

    /**
     * Inserts the values on the given features storage.
     *
     * @param feature the feature
     * @param values the values to be stored
     *
     * @return the result of the operation.
     *
     * @see StorageResult
     * @see #SUCCESS
     * @see #FULL_STORAGE
     * @see #ERROR
     */
    int insert(int feature, Map<String, Serializable> values);

    /**
     * Trims the storage.
     *
     * @see Storage#insert(int, Map)
     */
    void trim();

    /**
     * Cleans the storage.
     */
    void clean();

    /**
     * Dumps all storage values, grouped by feature.
     *
     * @return the dump
     */
    SparseArray<StorageEntry> dump();

}
