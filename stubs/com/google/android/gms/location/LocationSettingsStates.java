/* Stand-in for the location settings' states that Play services reports with its check. */
package com.google.android.gms.location;

public class LocationSettingsStates {
}
