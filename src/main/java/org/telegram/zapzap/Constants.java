package org.telegram.zapzap;

/** Settings shared by the map screens. */
public class Constants {

    /** Least time between two location updates that a map asks for, in milliseconds. */
    public static final long LOCATION_MIN_TIME = 5000;
}
