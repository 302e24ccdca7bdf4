/*
 * Callback that receives an item together with its integer item id.
 */
package com.belmemex.handyholder.listeners.click;

public interface OnClickListener<MODEL> {

    void onClick(MODEL item, int itemId);

}
