/*
 * Keeps two parallel lists, so an id and the value added with it share an index; add appends to
 * both, which keeps the lists the same length.
 */
package com.nornera.android.core.data.local.database;

import java.util.ArrayList;
import java.util.List;

public class IdAndValueList<E> {
    private ArrayList<Long> mIdList;
    private ArrayList<E> mValueList;

    public IdAndValueList(){
        mIdList = new ArrayList<>();
        mValueList = new ArrayList<>();
    }

    public void add(long id, E value){
        mIdList.add(id);
        mValueList.add(value);
    }

    public long getId(int index){
        return mIdList.get(index);
    }

    public E getValue(int index){
        return mValueList.get(index);
    }
    /**
     * Returns the internal list itself, not a copy, so changes made through it change this object;
     * the same holds for getValues.
     */
    public List<Long> getIds(){
        return mIdList;
    }

    public List<E> getValues(){
        return mValueList;
    }

    public int size(){
        return mIdList.size();
    }

    public boolean isEmpty(){
        return mIdList.size() == 0;
    }

    @Override
    public String toString()
    {
        return "IdAndValueList{" +
                "mIdList=" + mIdList +
                ", mValueList=" + mValueList +
                '}';
    }
}
