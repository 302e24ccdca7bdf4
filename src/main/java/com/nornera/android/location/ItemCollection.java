package com.nornera.android.location;

/**
 * A batch of items (the cells around the device) that a data extractor reports at once.
 */
public interface ItemCollection
{
}
