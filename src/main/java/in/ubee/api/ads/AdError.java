/*
 * Public error codes for failed ad requests. fromThrowable maps a request exception to a code, and
 * toString gives the code's readable label.
 */
package in.ubee.api.ads;

import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.exception.NorneRaException;

import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.AdvertisementsUnavailableException;

public enum AdError {
	NO_FILL("No Fill"),
	REQUEST_INVALID("Request Invalid"),
	NETWORK_NOT_AVAILABLE("Network not available"),
	UNAUTHORIZED("Unauthorized"),
	INTERNAL_ERROR("Internal Error"),
	TIMEOUT("Timeout"),
	GOOGLE_PLAY_SERVICES_NOT_FOUND("GooglePlayServices not found"),
	INVALID_SDK_VERSION("Android SDK version bellow 14"),
	INVALID_RESOURCE("Invalid Resource");

	/**
	 * The label returned by toString, for example "No Fill" for NO_FILL.
	 */
	private String value;

	private AdError(final String value) {
		this.value = value;
	}

	/**
	 * The error that a failed request reports: no fill, an invalid request, no network, a refused
	 * app, a timeout, or else an internal error.
	 */
	public static AdError fromThrowable(NorneRaException error) {
		// The first matching instanceof decides, so if one of these exception types extends
		// another, the earlier check wins. A null argument matches none of the checks and gives
		// INTERNAL_ERROR.
		if (error instanceof AdvertisementsUnavailableException) {
			return NO_FILL;
		} else if (error instanceof AdvertisementRequestException) {
			return REQUEST_INVALID;
		} else if (error instanceof TimeoutException) {
			return TIMEOUT;
		} else if (error instanceof UnauthorizedException) {
			return UNAUTHORIZED;
		} else if (error instanceof NetworkUnavailableException) {
			return NETWORK_NOT_AVAILABLE;
		}
		return INTERNAL_ERROR;
	}

	@Override
	public String toString() {
		return value;
	}
}
