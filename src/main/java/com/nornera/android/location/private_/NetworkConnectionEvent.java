/*
 * Value object for one connectivity reading: a connection type, a state, and an optional Wi-Fi
 * identifier, mobile subtype and carrier list. The static helpers turn an Android NetworkInfo into
 * type and state codes, the factories fill the fields for each kind, and toMap produces the
 * serialized form. equals and hashCode cover every field except the timestamp, which lets
 * ConnectivityTracker drop repeated readings.
 */
package com.nornera.android.location.private_;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes a change of the network connectivity.
 */
public class NetworkConnectionEvent implements LocationEvent
{

	// Connection type

	public static final int CONNECTION_TYPE_NONE = 1;

	/**
	 * Type codes run from 1 to 4 and state codes from 5 to 7, so a type and a state never share a
	 * value.
	 */
	public static final int CONNECTION_TYPE_WIFI = 2;

	public static final int CONNECTION_TYPE_MOBILE = 3;

	public static final int CONNECTION_TYPE_BLUETOOTH = 4;

	// Connection state
	public static final int CONNECTION_STATE_UNKNOWN = 5;

	public static final int CONNECTION_STATE_CONNECTED = 6;

	public static final int CONNECTION_STATE_DISCONNECTED = 7;

	// Attributes

	@VisibleForTesting
	int connectionType = CONNECTION_TYPE_NONE;

	@VisibleForTesting
	int connectionState = CONNECTION_STATE_UNKNOWN;

	@VisibleForTesting
	protected String identifier;

	@VisibleForTesting
	List<String> networkOperators;

	@VisibleForTesting
	String subtype;

	/**
	 * Set by ConnectivityTracker when an event is published; it is left out of equality, hashing
	 * and toMap.
	 */
	private long timestamp;

	// Factories

	public static NetworkConnectionEvent forWifi (int state, String identifier)
	{
		NetworkConnectionEvent connectionEvent = new NetworkConnectionEvent();
		connectionEvent.connectionType = CONNECTION_TYPE_WIFI;
		connectionEvent.connectionState = state;
		connectionEvent.identifier = identifier;
		return connectionEvent;
	}

	public static NetworkConnectionEvent forMobile (int state,
	                                                String subtype,
	                                                List<String> networkOperators)
	{
		NetworkConnectionEvent connectionEvent = new NetworkConnectionEvent();
		connectionEvent.connectionType = CONNECTION_TYPE_MOBILE;
		connectionEvent.connectionState = state;
		connectionEvent.subtype = subtype;
		connectionEvent.networkOperators = networkOperators;
		return connectionEvent;
	}

	public static NetworkConnectionEvent of (int type, int state)
	{
		// Identifier, operators and subtype stay null; the tracker uses this for non-Wi-Fi,
		// non-mobile types and for disconnected events.
		NetworkConnectionEvent connectionEvent = new NetworkConnectionEvent();
		connectionEvent.connectionType = type;
		connectionEvent.connectionState = state;
		return connectionEvent;
	}

	public Map<String, Serializable> toMap ()
	{
		Map<String, Serializable> map = new HashMap<>();

		// Optional fields are added only when non-null and non-empty, so a NONE event maps to just
		// its type and state keys.
		if (!Validator.isNullOrEmpty(identifier)) {
			map.put("ssid", identifier);
		}

		if (!Validator.isNullOrEmpty(subtype)) {
			map.put("subtype", subtype);
		}

		if (!Validator.isNullOrEmpty(networkOperators)) {
			// The operator list is copied into an ArrayList so the map value is Serializable.
			map.put("network_operator_list", new ArrayList<>(networkOperators));
		}

		// A type or state outside the known constants adds no key. For example, forWifi(CONNECTED,
		// "x") maps to ssid "x", connection_type "wifi" and connection_state "connected".
		switch (connectionType) {
			case CONNECTION_TYPE_NONE:
				map.put("connection_type", "no_connection");
				break;
			case CONNECTION_TYPE_WIFI:
				map.put("connection_type", "wifi");
				break;
			case CONNECTION_TYPE_MOBILE:
				map.put("connection_type", "mobile");
				break;
			case CONNECTION_TYPE_BLUETOOTH:
				map.put("connection_type", "bluetooth");
				break;
		}
		switch (connectionState) {
			case CONNECTION_STATE_UNKNOWN:
				map.put("connection_state", "unknown");
				break;
			case CONNECTION_STATE_CONNECTED:
				map.put("connection_state", "connected");
				break;
			case CONNECTION_STATE_DISCONNECTED:
				map.put("connection_state", "disconnected");
				break;
		}
		return map;
	}

	static int stateOf(NetworkInfo networkInfo)
	{

		// Only CONNECTED and DISCONNECTED map directly; null input and transitional states such as
		// CONNECTING map to UNKNOWN.
		int state = CONNECTION_STATE_UNKNOWN;
		if (networkInfo != null) {
			if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				state = CONNECTION_STATE_CONNECTED;
			} else if (networkInfo.getState()
			        == NetworkInfo.State.DISCONNECTED) {
				state = CONNECTION_STATE_DISCONNECTED;
			}
		}
		return state;
	}

	static int typeOf(NetworkInfo networkInfo)
	{

		// Null input and network types other than Wi-Fi, mobile and Bluetooth map to NONE.
		int type = CONNECTION_TYPE_NONE;
		if (networkInfo != null) {
			int connectivityType = networkInfo.getType();
			if (connectivityType == ConnectivityManager.TYPE_WIFI) {
				type = CONNECTION_TYPE_WIFI;
			} else if (connectivityType == ConnectivityManager.TYPE_MOBILE) {
				type = CONNECTION_TYPE_MOBILE;
			}
			else if (connectivityType == ConnectivityManager.TYPE_BLUETOOTH) {
				type = CONNECTION_TYPE_BLUETOOTH;
			}
		}
		return type;
	}

	@Override
	public boolean equals (Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		NetworkConnectionEvent that = (NetworkConnectionEvent) o;

		// The timestamp is left out, so two readings of the same network taken at different times
		// are equal.
		return connectionType == that.connectionType
		        && connectionState == that.connectionState && (identifier != null
		        ? identifier.equals(that.identifier) : that.identifier == null)
		        && (networkOperators != null ? networkOperators.equals(that.networkOperators) : that.networkOperators == null)
                && (subtype != null ? subtype.equals(that.subtype) : that.subtype == null);

	}

	@Override
	public int hashCode ()
	{
		// Hashes the same fields that equals compares, with the usual multiplier of 31, which
		// keeps the two consistent.
		int result = connectionType;
		result = 31 * result + connectionState;
		result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
		result = 31 * result + (networkOperators != null ? networkOperators.hashCode() : 0);
		result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
		return result;
	}

	@Override
	public String toString ()
	{
		return "NetworkConnectionEvent{" + "connectionType="
		        + describeType() + ", connectionState="
		        + describeState() + (identifier != null ? ", identifier=" + identifier : "") +
                (networkOperators != null ? ", networkOperators=" + networkOperators : "") +
                (subtype != null ? ", subtype=" + subtype : "") +
                '}';
	}

	private String describeState ()
	{
		if (connectionState == CONNECTION_STATE_UNKNOWN) {
			return "UNKNOWN";
		}
		// Any state other than UNKNOWN and CONNECTED prints as DISCONNECTED.
		return connectionState == CONNECTION_STATE_CONNECTED ?
		        "CONNECTED" : "DISCONNECTED";
	}

	private String describeType ()
	{
		// Any type code other than 1, 2 or 3 prints as BLUETOOTH.
		return connectionType == CONNECTION_TYPE_NONE ? "NONE" : connectionType == CONNECTION_TYPE_WIFI ? "WIFI" : connectionType == CONNECTION_TYPE_MOBILE ? "MOBILE" : "BLUETOOTH";
	}

	/**
	 * Package-private; ConnectivityTracker reads it for a fresh event's default type and for the
	 * previous type when building a disconnected event.
	 */
	int getConnectionType ()
	{
		return connectionType;
	}

	public void setTimestamp (long timestamp)
	{
		this.timestamp = timestamp;
	}

}
