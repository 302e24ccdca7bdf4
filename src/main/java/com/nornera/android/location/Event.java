package com.nornera.android.location;

/**
 * Something that happened on the device and that an {@link EventDispatcher} hands to the modules
 * that subscribed to its class.
 */
public interface Event
{
}
