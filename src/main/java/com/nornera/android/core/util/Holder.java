/*
 * Mutable box for one value of type T, which stays null until set unless passed to the
 * constructor.
 */
package com.nornera.android.core.util;

public class Holder<T>
{

    private T value;

    public Holder()
    {
        super();
    }

    public Holder(T value)
    {
        super();
        this.value = value;
    }

    public T get()
    {
        return value;
    }

    public void set(T value)
    {
        this.value = value;
    }
}
