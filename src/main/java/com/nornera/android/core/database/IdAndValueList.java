package com.nornera.android.core.database;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for retrieving database register records and
 * also to delete them soon after, using the ID of each. This reduces
 * the operation of querying records and then querying again to deleting
 * only the sent ones.
 */
public class IdAndValueList<E>
{

    /**
     * Parallel lists: index i of ids belongs to index i of values. add() is the only method that
     * keeps both lists in step.
     */
    private ArrayList<Long> ids;
    private ArrayList<E> values;

    /**
     * Creates a new empty container.
     */
    public IdAndValueList()
    {
        ids = new ArrayList<>();
        values = new ArrayList<>();
    }

    public void add(long id, E value)
    {
        ids.add(id);
        values.add(value);
    }

    public long getId(int index)
    {
        return ids.get(index);
    }

    public E getValue(int index)
    {
        return values.get(index);
    }

    /**
     * Returns the id of the first value that is equal to the given one, or -1 if it is not
     * present. If values repeat, only the first id is returned.
     */
    public long getIdFromValue(E value)
    {
        long id = -1;
        int i = values.indexOf(value);

        if (i > -1)
        {
            id = ids.get(i);
        }

        return id;
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it break the pairing
     * with values.
     */
    public List<Long> getIds()
    {
        return ids;
    }

    public List<E> getValues()
    {
        return values;
    }

    public int size()
    {
        return ids.size();
    }

    public boolean isEmpty()
    {
        return ids.size() == 0;
    }

    @Override
    public String toString()
    {
        return "IdAndValueList{" +
               "mIdList=" + ids +
               ", mValueList=" + values +
               '}';
    }
}
