/*
 * Holds two public action-name constants, one for a triggered job and one for recovery.
 */
package com.nornera.android.core;

public class CoreIntentMessenger
{
    public static final String ACTION_JOB_TRIGGERED = "com.nornera.android.9YYWSTGWKXE6QF8UUAYJ";
    public static final String ACTION_RECOVERY = "com.nornera.android.O4B3O4NJHA6745W3VSFO";
}
