/*
 * Callback that receives a view's resource id, the item and its item id.
 */
package com.belmemex.handyholder.listeners.click;

import android.support.annotation.IdRes;

public interface OnViewsClickListener<MODEL> {

    void onClick(@IdRes int viewId, MODEL item, int itemId);

}
