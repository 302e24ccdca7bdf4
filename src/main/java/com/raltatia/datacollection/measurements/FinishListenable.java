/*
 * Declares how finish listeners are added and removed, the contract that AbstractFinishListenable
 * implements.
 */
package com.raltatia.datacollection.measurements;

/**
 * Something that tells its listeners when it has finished.
 */
public interface FinishListenable {
    void addFinishListener(OnFinishListener onFinishListener);

    void removeOnFinishListener(OnFinishListener onFinishListener);
}
