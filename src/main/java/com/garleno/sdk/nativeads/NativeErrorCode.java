/*
 * The reason passed alongside the exception to NativeAdListener.onLoadFailed.
 */
package com.garleno.sdk.nativeads;

/** Why a GarleNo ad did not load. */
public enum NativeErrorCode {
    NO_TOKEN, NO_FILL, NETWORK_FAILED, NETWORK_TIMEOUT, OTHER
}
