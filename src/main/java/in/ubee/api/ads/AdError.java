package in.ubee.api.ads;

/**
 * Reasons an ad request can fail; toString returns the readable label.
 */
public enum AdError {
	NO_FILL("No Fill"),
	REQUEST_INVALID("Request Invalid"),
	NETWORK_NOT_AVAILABLE("Network not available"),
	UNAUTHORIZED("Unauthorized"),
	INTERNAL_ERROR("Internal Error"),
	TIMEOUT("Timeout"),
	GOOGLE_PLAY_SERVICES_NOT_FOUND("GooglePlayServices not found"),
	INVALID_SDK_VERSION("Android SDK version bellow 14");

	private String value;

	private AdError(final String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
