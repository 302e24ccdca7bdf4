package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

/**
 * Event without any payload.
 */
public class PlaceholderLocationEvent implements LocationEvent {

}
