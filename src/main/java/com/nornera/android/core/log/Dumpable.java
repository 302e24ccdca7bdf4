/*
 * Source of stored log records that can be read out together with their IDs, deleted by those IDs,
 * and tidied afterwards.
 */
package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.core.database.IdAndValueList;

import java.util.List;

public interface Dumpable
{
    IdAndValueList<String> dump(Context context);

    IdAndValueList<String> dump(Context context, int limit);

    public void deleteIn(List<Long> ids);

    void cleanup();
}
