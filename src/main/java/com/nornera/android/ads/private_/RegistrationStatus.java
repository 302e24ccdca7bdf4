/*
 * States of one registration URL: not sent, in flight, succeeded, failed.
 */
package com.nornera.android.ads.private_;

enum RegistrationStatus
{
    REGISTERED,
    UNREGISTERED,
    REGISTERING,
    FAILURE
}
