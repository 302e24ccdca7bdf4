package com.belmemex.simplerecycler.adapter;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface OnBindListener<MODEL> {

    /**
     * Use this method to bind your item and view in a holder
     * @param item to bind in a holder
     * @param itemId position of the bounded item
     */
    void onBind(MODEL item, int itemId);
}
