/*
 * Receives a load outcome: onLoaded on success, or onError with the failure's exception.
 */
package net.pubnative.library;

public interface PubNativeListener
{
    public void onLoaded();

    public void onError(Exception e);
}
