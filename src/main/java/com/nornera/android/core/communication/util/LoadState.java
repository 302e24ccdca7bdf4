/*
 * Enumerates four load states: INACTIVE, RUNNING, FINISHED and CANCELED.
 */
package com.nornera.android.core.communication.util;

public enum LoadState
{

    INACTIVE,
    RUNNING,
    FINISHED,
    CANCELED
}
