/*
 * Holds a count and a geofence collection given at construction; getSamples returns that same
 * collection reference.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationData;

import java.util.Collection;

public class LocationSamples implements LocationData
{
	private int mCount;

	private Collection<Geofence> mSamples;

	public LocationSamples(int count, Collection<Geofence> samples)
	{
		mCount = count;
		mSamples = samples;
	}

	public Collection<Geofence> getSamples()
	{
		return mSamples;
	}
}
