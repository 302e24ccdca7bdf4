/*
 * Holds the targeting values of an ad request and is built with chained setters. It converts to
 * and from JSON under fixed keys. Deprecated methods store one default request as JSON text in
 * private SharedPreferences and load it back. equals, hashCode and toString use only the values
 * that go into JSON.
 */
package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.nornera.android.profile.UserProfile;
import com.nornera.android.location.models.Category;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonReflector;
import com.nornera.android.core.serialization.json.Jsonable;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequest implements Jsonable {

	/**
	 * A fixed value keeps serialized requests readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6305817313828502790L;
	private static final String TAG = Logger.makeTag(AdRequest.class);
	/**
	 * Name of the private preferences file; the default request is stored there under
	 * AD_REQUEST_KEY_TAG.
	 */
	private final static String AD_REQUEST_STORAGE_TAG = "in.ubee.api.ad_request";
	private final static String AD_REQUEST_KEY_TAG = "ad_request";
	/**
	 * A set, so a repeated keyword is stored once.
	 */
	private Set<String> mKeywords;
	private String mQuery;
	private UserProfile mUserProfile;
	private List<Category> mCategories;
	private String mRequestAgent;
	private Locale mLocale;
	/**
	 * The ad unit, creative, test markup and both flags are not written by parseToJSON or compared
	 * by equals.
	 */
	private String mAdUnitId;
	private String mCreativeId;
	private String mTestHtml;
	private boolean mTaggedForChildren;
	private boolean mNativeListConfigEnabled;

	@Override
	public JSONObject parseToJSON() {
		// Only non-null, non-empty values are written, so an empty request gives {}. The keys
		// match the ones parseFromJSON reads.
		JSONObject json = new JSONObject();

		// A mapping or JSON error stops the remaining puts; the keys put before it stay in the
		// returned object.
		try {
			if (mUserProfile != null) {
				json.put("user_profile", mUserProfile.parseToJSON());
			}
			if (!Validator.isNullOrEmpty(mKeywords)) {
				json.put("keywords", JsonReflector.parseCollectionToJSONArray(mKeywords));
			}
			if (!Validator.isNullOrEmpty(mQuery)) {
				json.put("query", mQuery);
			}
			if (!Validator.isNullOrEmpty(mRequestAgent)) {
				json.put("req_agent", mRequestAgent);
			}
			if (!Validator.isNullOrEmpty(mCategories)) {
				json.put("categories", Category.parseListToJSONArray(mCategories));
			}
			// Locale is only sent together with categories, keywords or a query
			if (mLocale != null && (!Validator.isNullOrEmpty(mCategories) || !Validator.isNullOrEmpty(mKeywords) || !Validator.isNullOrEmpty(mQuery))) {
				// localeFromString in parseFromJSON must be able to read this format back.
				json.put("locale", LocaleHelper.localeToString(mLocale));
			}
		} catch (InvalidMappingException e) {
		} catch (JSONException e) {
		}

		return json;
	}

	@Override
	public void parseFromJSON(final JSONObject json) throws InvalidMappingException {
		// A field is replaced only when its key is present. Absent keys leave current values as
		// they are, so parsing into a filled request merges the two.
		try {
			if (json.has("user_profile")) {
				mUserProfile = new UserProfile();
				mUserProfile.parseFromJSON(json.getJSONObject("user_profile"));
			}
			if (json.has("keywords")) {
				mKeywords = new HashSet<String>();
				JsonReflector.parseCollectionFromJSONArray(json.getJSONArray("keywords"), String.class, mKeywords);
			}
			if (json.has("query")) {
				mQuery = json.getString("query");
			}
			if (json.has("req_agent")) {
				mRequestAgent = json.getString("req_agent");
			}
			if (json.has("categories")) {
				mCategories = new ArrayList<Category>();
				mCategories = Category.parseListFromJSONArray(json.getJSONArray("categories"));
			}
			if (json.has("locale")) {
				try {
					// A bad locale fails the whole parse rather than being skipped.
					mLocale = LocaleHelper.localeFromString(json.getString("locale"));
				} catch (JSONException e) {
					throw new InvalidMappingException("Invalid locale parsing");
				}
			}

		} catch (JSONException e) {
			// Any other JSON error, such as a key holding the wrong type, is rethrown as a mapping
			// error that keeps the original stack trace.
			InvalidMappingException newError = new InvalidMappingException("Invalid JSONMapping for AdRequest");
			newError.setStackTrace(e.getStackTrace());
			throw newError;
		}
	}
	
	@Deprecated
	public void saveAsDefaultRequest(final Context context) {
		// Only the values that parseToJSON writes are stored; the ad unit, creative and flags are
		// lost. apply writes to disk in the background.
		JSONObject json = parseToJSON();
		Editor editor = getPrefs(context).edit();
		editor.putString(AD_REQUEST_KEY_TAG, json.toString());
		editor.apply();
	}

	@Deprecated
	private void loadDefaultRequest(final Context context) {
		SharedPreferences prefs = getPrefs(context);
		// With nothing stored the request stays empty. Stored text that fails to parse is ignored,
		// and any fields set before the failure remain.
		if (prefs.contains(AD_REQUEST_KEY_TAG)) {
			try {
				String adReqStr = prefs.getString(AD_REQUEST_KEY_TAG, "");
				JSONObject adReq = new JSONObject(adReqStr);
				parseFromJSON(adReq);
			} catch (InvalidMappingException e) {
			} catch (JSONException e) {
			}
		}
	}
	
	@SuppressLint("CommitPrefEdits")
	@Deprecated
	public static void clearDefaultRequest(final Context context) {
		Editor editor = getPrefs(context).edit();
		// Removes only the stored request key and leaves the rest of the file as it is.
		editor.remove(AD_REQUEST_KEY_TAG);
		editor.apply();
	}
	
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(AD_REQUEST_STORAGE_TAG, Context.MODE_PRIVATE);
	}
	
	@Deprecated
	public static AdRequest defaultRequest(final Context context) {
		// Returns an empty request when no default has been saved.
		AdRequest request = new AdRequest();
		request.loadDefaultRequest(context);
		return request;
	}

	/**
	 * @return {@link UserProfile} of User or Application
	 */
	public UserProfile getUserProfile() {
		return mUserProfile;
	}

	public AdRequest setUserProfile(final UserProfile userProfile) {
		mUserProfile = userProfile;
		return this;
	}

	/**
	 * @return {@link List} of {@link Category}'s
	 */
	public List<Category> getCategories() {
		return mCategories;
	}

	public AdRequest setCategories(final List<Category> categories) {
		mCategories = categories;
		return this;
	}

	/**
	 * Adds {@link Category} to {@link List} of {@link Category}'s
	 */
	public AdRequest addCategory(final Category category) {
		// The list is created on first use; a null category is added as it is.
		if (mCategories == null) {
			mCategories = new ArrayList<Category>();
		}
		mCategories.add(category);
		return this;
	}

	/**
	 * @return the {@link Locale} of request
	 */
	public Locale getLocale() {
		return mLocale;
	}

	/**
	 * Sets the {@link Locale} of {@link AdRequest}
	 */
	public AdRequest setLocale(Locale locale) {
		mLocale = locale;
		return this;
	}

	/**
	 * Adds a new keyword to request
	 */
	public AdRequest addKeyword(final String keyword) {
		// Null or empty keywords are skipped, and the set ignores duplicates.
		if (!TextUtils.isEmpty(keyword)) {
			if (mKeywords == null) {
				mKeywords = new HashSet<String>();
			}
			mKeywords.add(keyword);
		}
		return this;
	}

	/**
	 * @return {@link Set} of request keywords
	 */
	public Set<String> getKeywords() {
		return mKeywords;
	}

	/**
	 * Sets keywords of {@link AdRequest}
	 */
	public AdRequest setKeywords(final Set<String> keywords) {
		// The given set object itself is kept, so a later addKeyword adds into the caller's set.
		mKeywords = keywords;
		return this;
	}

	public String getRequestAgent() {
		return mRequestAgent;
	}

	public AdRequest setRequestAgent(final String requestAgent) {
		mRequestAgent = requestAgent;
		return this;
	}

	/** The ad unit the ad is asked for (null: the app's default unit). */
	public String getAdUnitId() {
		return mAdUnitId;
	}

	public AdRequest setAdUnitId(final String adUnitId) {
		mAdUnitId = adUnitId;
		return this;
	}

	/** A creative the development server is to answer with (development only). */
	public String getCreativeId() {
		return mCreativeId;
	}

	/** Markup the development server is to answer with (development only). */
	public String getTestHtml() {
		return mTestHtml;
	}

	public boolean getTaggedForChildren() {
		return mTaggedForChildren;
	}

	public boolean isNativeListConfigEnabled() {
		return mNativeListConfigEnabled;
	}

	/**
	 * @return a {@link String} search query
	 */
	public String getQuery() {
		return mQuery;
	}

	/**
	 * Sets a search query
	 */
	public AdRequest setQuery(final String query) {
		mQuery = query;
		return this;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same five fields that equals compares, so equal requests have equal hashes.
		result = prime * result + ((mCategories == null) ? 0 : mCategories.hashCode());
		result = prime * result + ((mKeywords == null) ? 0 : mKeywords.hashCode());
		result = prime * result + ((mQuery == null) ? 0 : mQuery.hashCode());
		result = prime * result + ((mLocale == null) ? 0 : mLocale.hashCode());
		result = prime * result + ((mUserProfile == null) ? 0 : mUserProfile.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AdRequest)) {
			return false;
		}
		AdRequest other = (AdRequest)obj;
		// Each field is compared null-safely. Categories are a list, so order counts; keywords are
		// a set, so order does not.
		if (mCategories == null) {
			if (other.mCategories != null) {
				return false;
			}
		} else if (!mCategories.equals(other.mCategories)) {
			return false;
		}
		if (mKeywords == null) {
			if (other.mKeywords != null) {
				return false;
			}
		} else if (!mKeywords.equals(other.mKeywords)) {
			return false;
		}
		if (mQuery == null) {
			if (other.mQuery != null) {
				return false;
			}
		} else if (!mQuery.equals(other.mQuery)) {
			return false;
		}
		if (mLocale == null) {
			if (other.mLocale != null) {
				return false;
			}
		} else if (!mLocale.equals(other.mLocale)) {
			return false;
		}
		if (mUserProfile == null) {
			if (other.mUserProfile != null) {
				return false;
			}
		} else if (!mUserProfile.equals(other.mUserProfile)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Fields left out of the JSON, such as the ad unit, do not appear in this text.
		return parseToJSON().toString();
	}
}
