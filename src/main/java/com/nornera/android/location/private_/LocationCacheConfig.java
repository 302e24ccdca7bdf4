/*
 * Immutable holder filled through its nested Builder. The builder collects a limit, two listeners
 * and a collection of geofences, and build() copies those four values into a new instance. The
 * instance's getters then return the values unchanged.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.DataListener;
import com.nornera.android.location.LocationData;

import java.util.Collection;

public class LocationCacheConfig implements LocationData
{
	private int mLimit;
	private DataListener<LocationSamples> mBatches;
	private DataListener<GeofenceTransitionEvent> mListeners;
	private Collection<Geofence> mSamples;


	/**
	 * Private, so instances come only from Builder.build(). Reassigning a builder field afterwards
	 * does not change a built config, but the geofence collection reference itself is shared with
	 * the builder.
	 */
	private LocationCacheConfig(Builder builder)
	{
		mLimit = builder.mLimit;
		mBatches = builder.mBatches;
		mListeners = builder.mListeners;
		mSamples = builder.mSamples;

	}

	public DataListener<GeofenceTransitionEvent> getListeners()
	{
		return mListeners;
	}

	public DataListener<LocationSamples> getBatches()
	{
		return mBatches;
	}

	public Collection<Geofence> getSamples()
	{
		return mSamples;
	}

	public int getLimit()
	{
		return mLimit;
	}

	public static class Builder
	{
		/**
		 * Unset builder fields keep Java defaults, so build() without any setter gives a limit of
		 * 0 and null listeners and collection.
		 */
		private int mLimit;
		private DataListener<LocationSamples> mBatches;
		private DataListener<GeofenceTransitionEvent> mListeners;
		private Collection<Geofence> mSamples;

		public LocationCacheConfig build()
		{
			return new LocationCacheConfig(this);
		}

		public Builder setLimit(int limit)
		{
			mLimit = limit;
			return this;
		}

		public Builder setBatches(DataListener<LocationSamples> batches)
		{
			mBatches = batches;
			return this;
		}

		public Builder setListeners(DataListener<GeofenceTransitionEvent> listeners)
		{
			mListeners = listeners;
			return this;
		}

		public Builder setSamples(Collection<Geofence> samples)
		{
			mSamples = samples;
			return this;
		}
	}
}
