package in.ubee.api.ads;

import android.content.Context;
import android.content.res.Configuration;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.core.models.Size;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad formats with their server string value and size in dp. A size of -1 or -2 marks a type
 * without a fixed size.
 */
public enum AdType {
	NATIVE_LARGE("native_large_list", -1, -1),
	NATIVE_SMALL("native_small_list", -1, -1),
	NATIVE_OFFER("native_offer_list", -1, -1),

	/**
	 * Small banner ad type 320x50dp
	 */
	DISPLAY_BANNER_SMALL("display_small", 320, 50),

	/**
	 * Small banner ad type 480x32dp for landscape mode
	 */
	DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),

	/**
	 * Full IAB (Interactive Advertising Bureau) banner ad type 468x60dp
	 */
	DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),

	/**
	 * Large banner ad type 320x100dp
	 */
	DISPLAY_BANNER_LARGE("display_large", 320, 100),

	/**
	 * Banner ad type for tablets 728x90dp
	 */
	DISPLAY_BANNER_TABLET("display_tablet", 728, 90),

	/**
	 * IAB (Interactive Advertising Bureau) banner ad type 300x250dp
	 */
	DISPLAY_BANNER_MEDIUM_RECTANGLE("display_medium_rectangle_iab", 300, 250),

	/**
	 * Full screen Ad type 320x480dp
	 */
	DISPLAY_FULLSCREEN("display_full_screen", 320, 480),

	/**
	 * Full screen Ad type for landscape mode 480x320dp
	 */
	DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),

	/**
	 * Full screen Ad type for tablets portrait mode 768x1024dp
	 */
	DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),

	/**
	 * Full screen Ad type for tablets landscape mode 1024x768dp
	 */
	DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),

	/**
	 * Tile ad type 240x240dp
	 */
	DISPLAY_TILE("display_tile", 240, 240),

	/**
	 * Smart Banner ad type is a special case for all devices that will set best
	 * matching type based on screen height and width
	 */
	SMART_BANNER("smart_banner", -1, -2),

	/**
	 * Custom ad, laid out by the app from its images and fields
	 */
	CUSTOM("custom", -1, -1),

	NOTIFICATION("notification_small", -1, -1);

	private static final float SMART_BANNER_HEIGHT_THRESHOLD = 0.15f;
	private int height;
	private int width;
	private String value;

	private AdType(final String value, int width, int height) {
		this.value = value;
		this.width = width;
		this.height = height;
	}

	/**
	 * Getter of width value against DisplayMetrics
	 * @param context needed for getting density value
	 * @return int value in pixels for ad type width
	 */
	public int getWidthPx(Context context) {
		// Converts dp to px and truncates. For example, 320dp at density 1.5 gives 480px.
		return (int) (this.width * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Getter of height value against DisplayMetrics
	 * @param context needed for getting density value
	 * @return int value in pixels for ad type height
	 */
	public int getHeightPx(Context context) {
		return (int) (this.height * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Getter of width value against DisplayMetrics density-independent pixels
	 * NOTE: This method doesn't take density in consideration, returns original width in DIP
	 * @return int value in dp for ad type width
	 */
	public int getWidthDp() {
		return this.width;
	}

	/**
	 * Getter of height value against DisplayMetrics density-independent pixels
	 * NOTE: This method doesn't take density in consideration, returns original height DIP
	 * @return int value in dp for ad type height
	 */
	public int getHeightDp() {
		return this.height;
	}

	/**
	 * Try to find matching AdType by specified width and height values in <b>dp</b>
	 * @return
	 * <li><b>AdType</b> if value is found<br>
	 * 			<b>null</b> if matching AdType is not found
	 */
	public static AdType getBySize(int width, int height) {
		// Returns the first match in declaration order. Sizes shared by several types, such as -1
		// by -1 for the native types and NOTIFICATION, resolve to NATIVE_LARGE.
		for (AdType type : values()) {
			if (type.equals(width, height)) return type;
		} return null;
	}
	
	/**
	 * Try to find matching AdType by its string value
	 * @return
	 * <li><b>AdType</b> if value is found<br>
	 * 			<b>null</b> if matching AdType is not found
	 */
	public static AdType getByValue(String value) {
		for (AdType type : values()) {
			if (type.equals(value)) return type;
		} return null;
	}

	public static AdType fromJSON(final JSONObject json) throws InvalidMappingException {
		// optString returns an empty string rather than null for a missing key. An empty string
		// matches no type, so the result is null.
		String adTypeStr = json.optString("type");
		return adTypeStr != null ? AdType.getByValue(adTypeStr) : null;
	}

	public JSONObject parseToJSON(JSONObject json) throws InvalidMappingException {
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("type", getValue());
		} catch (JSONException e) {
			InvalidMappingException newError = new InvalidMappingException("Invalid json mapping for advertisement type");
			newError.setStackTrace(e.getStackTrace());
			throw newError;
		}
		return json;
	}
	
	/**
	 * Always returns string representation of the {@link AdType}
	 * @return {@link String}
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns AdType with its size in DIP including dimension for SMART_BANNER type
	 */
	@Override
	public String toString() {
		// For example, DISPLAY_BANNER_SMALL gives "display_small_320x50", and SMART_BANNER gives
		// "smart_banner_-1x-2".
		return this.value + "_" + getWidthDp() + "x" + getHeightDp();
	}

	/**
	 * Maps an integer ad type attribute code to its AdType
	 * @param typeAttr ad type attribute code
	 * @return AdType if defined or null
	 */
	public static AdType getByAttr(final int typeAttr) {
		// NOTIFICATION has no code, and any unlisted code returns null.
		switch (typeAttr) {
			case 100:
				return NATIVE_SMALL;
			case 101:
				return NATIVE_LARGE;
			case 102:
				return NATIVE_OFFER;
			case 200:
				return DISPLAY_BANNER_SMALL;
			case 201:
				return DISPLAY_BANNER_SMALL_LANDSCAPE;
			case 202:
				return DISPLAY_BANNER_LARGE;
			case 203:
				return DISPLAY_BANNER_FULL_IAB;
			case 204:
				return DISPLAY_BANNER_MEDIUM_RECTANGLE;
			case 205:
				return DISPLAY_BANNER_TABLET;
			case 206:
				return DISPLAY_TILE;
			case 300:
				return DISPLAY_FULLSCREEN;
			case 301:
				return DISPLAY_FULLSCREEN_LANDSCAPE;
			case 302:
				return DISPLAY_FULLSCREEN_TABLET;
			case 303:
				return DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
			case 0:
				return SMART_BANNER;
			default:
				return null;
		}
	}

	/**
	 * Checks if this type is a display ad type
	 */
	public boolean isDisplay() {
		switch (this) {
			case DISPLAY_BANNER_SMALL:
			case DISPLAY_BANNER_SMALL_LANDSCAPE:
			case DISPLAY_BANNER_FULL_IAB:
			case DISPLAY_BANNER_LARGE:
			case DISPLAY_BANNER_MEDIUM_RECTANGLE:
			case DISPLAY_BANNER_TABLET:
			case DISPLAY_FULLSCREEN:
			case DISPLAY_FULLSCREEN_LANDSCAPE:
			case DISPLAY_FULLSCREEN_TABLET:
			case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
			case DISPLAY_TILE:
			case SMART_BANNER:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Checks if this type is a native ad type
	 */
	public boolean isNative() {
		switch (this) {
			case NATIVE_SMALL:
			case NATIVE_LARGE:
			case NATIVE_OFFER:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Checks if this type is a full screen display ad type
	 */
	public boolean isFullScreen() {
		switch (this) {
			case DISPLAY_FULLSCREEN:
			case DISPLAY_FULLSCREEN_LANDSCAPE:
			case DISPLAY_FULLSCREEN_TABLET:
			case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
				return true;
			default:
				return false;
		}
	}

	public boolean isNotification() {
		switch (this) {
			case NOTIFICATION:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Check if this AdType has the same width height values
	 * @return boolean
	 */
	private boolean equals(final int width, final int height) {
		return this.getWidthDp() == width && this.getHeightDp() == height;
	}

	/**
	 * Check if values are matching AdType
	 */
	private boolean equals(final String value) {
		return this.getValue().equals(value);
	}

	/**
	 * Special case, for determine correct functional AdType from source AdType
	 * For now, smart banner will calculate best fitting value from
	 * {@link #DISPLAY_BANNER_SMALL}, {@link #DISPLAY_BANNER_SMALL_LANDSCAPE},
	 * {@link #DISPLAY_BANNER_FULL_IAB} and {@link #DISPLAY_BANNER_TABLET}
	 * @param context
	 * @return already standardized AdType in case source AdType is
	 * {@link #SMART_BANNER}. Otherwise returns the same AdType
	 *
	 */
	public AdType getFunctionalAdType(Context context) {
		if (this == SMART_BANNER) {
			Size screenSizeDp = AdsDependencyLocator.getScreenHelper2().getScreenSizeInDp(context);
			// Candidates are checked from widest to narrowest, and the small banner is the
			// fallback when none fit.
			return isBannerFitToScreen(screenSizeDp, DISPLAY_BANNER_TABLET) ? DISPLAY_BANNER_TABLET
					: isBannerFitToScreen(screenSizeDp, DISPLAY_BANNER_FULL_IAB) ? DISPLAY_BANNER_FULL_IAB
					: isBannerFitToScreen(screenSizeDp, DISPLAY_BANNER_SMALL_LANDSCAPE) ? DISPLAY_BANNER_SMALL_LANDSCAPE
							: DISPLAY_BANNER_SMALL;
		} else {
			return this;
		}
	}

	private static boolean isBannerFitToScreen(Size screenSizeDp, AdType type) {
		// The banner width must fit the screen width, and its height must be strictly below 15% of
		// the screen height. For example, a 600dp high screen allows heights under 90, so the 90dp
		// tablet banner is rejected.
		return type.getWidthDp() <= screenSizeDp.width && type.getHeightDp() < Math.round(screenSizeDp.height
				* SMART_BANNER_HEIGHT_THRESHOLD);
	}

	/**
	 * {@link #DISPLAY_FULLSCREEN} or {@link #DISPLAY_FULLSCREEN_TABLET} AdType depending on user device and/or current orientation
	 * @param context {@link Context}
	 * @param orientation
	 * <li>portrait {@link Configuration#ORIENTATION_PORTRAIT}</li>
	 * <li>landscape {@link Configuration#ORIENTATION_LANDSCAPE}</li>
	 * @return {@link AdType}
	 */
	public static AdType getFullscreenType(Context context, int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return !isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET) ? DISPLAY_FULLSCREEN : DISPLAY_FULLSCREEN_TABLET;
		} else {
			return !isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET_LANDSCAPE) ? DISPLAY_FULLSCREEN_LANDSCAPE
					: DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
		}
	}

	/**
	 * The comparison is in pixels. A tablet size is chosen only when it fits the screen
	 * completely.
	 */
	private static boolean isFullScreenAdFitToDisplay(Context context, AdType type) {
		Size screenSize = AdsDependencyLocator.getScreenHelper2().getScreenSizeInPx(context);
		return type.getWidthPx(context) <= screenSize.width && type.getHeightPx(context) <= screenSize.height;
	}

	/**
	 * The ad unit the ad server serves this type from: "interstitial", "native", "notification",
	 * "custom" or "banner".
	 */
	public String getAdUnitType() {
		if (this == CUSTOM) {
			return "custom";
		} else if (isFullScreen()) {
			return "interstitial";
		} else if (isNative()) {
			return "native";
		} else if (isNotification()) {
			return "notification";
		}
		return "banner";
	}

	/** The size in dp. */
	public Size getSize(Context context) {
		return new Size(getWidthDp(), getHeightDp());
	}
}
