package com.nornera.android.profile;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that holds basic demographic information
 */
public class UserProfile extends PersistentJsonableModel
{

  private static final boolean CRYPTOGRAPHY_ENABLED = true;
  private static final int VERSION = 0;
  private static final long serialVersionUID = -1436729049804573382L;
  /**
   * SimpleDateFormat is not thread-safe and this instance is shared by every profile, so
   * concurrent format or parse calls on it can corrupt results. Only month, day and year survive
   * formatting, so time of day is dropped on save.
   */
  private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

  /**
   * Zero means "no age"; setAgeRange clamps negatives up to this value and serialization omits any
   * age not above it.
   */
  public static final int AGE_UNDEFINED = 0;
  private static final String UNIQUE_NAME = "UserProfile";

  public enum Gender
  {
    MALE("masculine"),
    FEMALE("feminine"),
    UNDEFINED("undefined");

    /**
     * Null, unknown strings and "undefined" all map to UNDEFINED, so reading a gender never fails.
     * For example, "Masculine" with a capital letter gives UNDEFINED, because the match is
     * case-sensitive.
     */
    public static Gender genderFromValue(String value)
    {
      if (value == null || value.equals(UNDEFINED.getValue()))
      {
        return UNDEFINED;
      }
      if (value.equals(MALE.getValue()))
      {
        return MALE;
      }
      if (value.equals(FEMALE.getValue()))
      {
        return FEMALE;
      }

      return UNDEFINED;
    }

    private final String value;

    Gender(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return value;
    }

    @Override
    public String toString()
    {
      return value;
    }
  }

  private Date mBirthdate;

  private int mMinAge;

  private int mMaxAge;

  private Gender mGender;

  /**
   * Creates a new instance of an empty UserProfile
   */
  public UserProfile()
  {
    // An empty profile is what restore fills in and what clear runs against; the base class
    // locates storage by getUniqueName, not by field values.
    this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
  }

  /**
   * Creates a new instance of a UserProfile with specified parameters
   *
   * @param gender     Gender
   * @param birthdate  Birthdate
   */
  public UserProfile(Gender gender, @Nullable Date birthdate)
  {
    this(gender, birthdate, AGE_UNDEFINED, AGE_UNDEFINED);
  }

  /**
   * Creates a new instance of a UserProfile with specified parameters
   *
   * @param gender Gender
   * @param minAge Age lower end
   * @param maxAge Age upper end
   */
  public UserProfile(Gender gender, int minAge, int maxAge)
  {
    this(gender, null, minAge, maxAge);
  }

  /**
   * Creates a new instance of a UserProfile with specified parameters
   *
   * @param gender Gender
   * @param minAge Age lower end
   * @param maxAge Age upper end
   */
  private UserProfile(Gender gender, @Nullable Date birthdate, int minAge, int maxAge)
  {
    // The base class must be constructed before the setters run, so each setter's normalization
    // applies to constructor arguments as well.
    super(VERSION, CRYPTOGRAPHY_ENABLED);

    setGender(gender);
    setBirthdate(birthdate);
    setAgeRange(minAge, maxAge);
  }

  /**
   * Allows a user to get the current saved UserProfile.
   *
   * @param context   Context
   *
   * @return
   * The saved UserProfile object or null if it fails to retrieve it properly.
   *
   * @see {@link #clearSavedProfile(Context)} to clear the current saved UserProfile.
   */
  public static @Nullable UserProfile getSavedProfile(Context context)
  {
    UserProfile profile = new UserProfile();
    // A failed restore returns null rather than a half-filled profile.
    return profile.restore(context) ? profile : null;
  }

  /**
   * Allows a user to clear a previously saved UserProfile instance.
   * <br>If no previous UserProfile is set, nothing happens.
   *
   * @param context Context
   *
   * @return {@code true} if the clear was performed with no errors, {@code false otherwise}.
   */
  public static boolean clearSavedProfile(Context context)
  {
    return new UserProfile().clear(context);
  }

  /**
   * Gets the local instance birthdate
   *
   * @return
   * This instance birthdate
   */
  public @Nullable Date getBirthdate()
  {
    return mBirthdate;
  }

  /**
   * Sets the local instance birthdate
   * @param newBirthdate
   */
  public void setBirthdate(@Nullable Date newBirthdate)
  {
    // A birthdate later than the current time is silently replaced by null instead of raising an
    // error.
    if (newBirthdate != null)
    {
      // Check for future date
      if (newBirthdate.getTime() > System.currentTimeMillis())
      {
        newBirthdate = null;
      }
    }
    mBirthdate = newBirthdate;
  }

  /**
   * Gets the local instance gender
   *
   * @return
   * This instance gender
   */
  public Gender getGender()
  {
    return mGender;
  }

  /**
   * Sets the local instance gender
   *
   * @param newGender The new gender
   */
  public void setGender(Gender newGender)
  {
    mGender = newGender == null ? Gender.UNDEFINED : newGender;
  }

  /**
   * Set the range of ages the user is estimated to have
   * @param min  Minimum estimated age
   * @param max  Maximum estimated age
   */
  public void setAgeRange(int min, int max){
    // Negative values clamp to AGE_UNDEFINED, but min is never checked against max, so a range
    // like 40 to 20 is stored unchanged.
    mMinAge = Math.max(AGE_UNDEFINED, min);
    mMaxAge = Math.max(AGE_UNDEFINED, max);
  }

  /**
   * Get estimated minimum age
   * @return Estimated minimum age
   */
  public int getMinAge() {
    return mMinAge;
  }

  /**
   * Get estimated maximum age
   * @return Estimated maximum age
   */
  public int getMaxAge() {
    return mMaxAge;
  }

  @Override
  public JSONObject parseToJSON() throws InvalidMappingException
  {
    return parseToJSON(null);
  }

  /**
   * Fields are added to the given object, or to a new one when it is null. Undefined values are
   * left out rather than written as defaults, so parseFromJSON reads them back as undefined.
   */
  public JSONObject parseToJSON(JSONObject json) throws InvalidMappingException
  {
    if (json == null){
      json = new JSONObject();
    }
    try
    {
      if (mBirthdate != null){
        json.put("birthdate", sDateFormat.format(mBirthdate));
      }
      if (mGender != null && mGender != Gender.UNDEFINED)
      {
        json.put("gender", mGender.getValue());
      }
      if (mMinAge > AGE_UNDEFINED){
        json.put("min_age", mMinAge);
      }
      if (mMaxAge > AGE_UNDEFINED) {
        json.put("max_age", mMaxAge);
      }
    } catch (
        JSONException e)
    {
      throw new InvalidMappingException("UserProfile mapping has failed", e);
    }
    return json;
  }

  @Override
  public void parseFromJSON(JSONObject json) throws InvalidMappingException
  {
    try
    {
      // Missing keys fall back to AGE_UNDEFINED. Unlike setAgeRange, these values are not clamped,
      // so a negative value in stored JSON is kept.
      mMinAge = json.optInt("min_age",AGE_UNDEFINED);
      mMaxAge = json.optInt("max_age", AGE_UNDEFINED);
      if (json.has("birthdate")){
        // This parse skips the future-date check in setBirthdate, and a malformed date raises
        // ParseException, which is rethrown as InvalidMappingException.
        mBirthdate = sDateFormat.parse(json.getString("birthdate"));
      }
      else
      {
        mBirthdate = null;
      }
      if (json.has("gender"))
      {
        mGender = Gender.genderFromValue(json.getString("gender"));
      }
      else
      {
        mGender = Gender.UNDEFINED;
      }
    }
    catch (JSONException | ParseException e)
    {
      throw new InvalidMappingException(e.getMessage(), e);
    }
  }

  @Override
  public boolean save(Context context)
  {
    return super.save(context);
  }

  @Override
  public boolean restore(Context context)
  {
    return super.restore(context);
  }

  @Override
  public boolean clear(Context context)
  {
    // The in-memory fields are reset only if storage was actually cleared.
    boolean result = super.clear(context);
    if (result)
    {
      mBirthdate = null;
      mGender = Gender.UNDEFINED;
      mMinAge = AGE_UNDEFINED;
      mMaxAge = AGE_UNDEFINED;
    }
    return result;
  }

  public boolean isSaved(Context context)
  {
    // Returns false when nothing is stored, because equals(null) is false.
    return equals(getSavedProfile(context));
  }

  /**
   * Check if this instance has valid data.
   * @return {@code true} if this instance is valid, {@code false otherwise}.
   */
  public boolean isValid()
  {
    // An age range counts only when both ends are set; a single bound alone does not make the
    // profile valid.
    return mBirthdate != null || mGender != Gender.UNDEFINED || ( mMinAge > AGE_UNDEFINED && mMaxAge > AGE_UNDEFINED );
  }

  @Override
  public String toString()
  {
    return String.format(Locale.US, "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",
        mBirthdate != null ? sDateFormat.format(mBirthdate) : null, mGender, mMinAge, mMaxAge );
  }

  private boolean compareDates(Date date1, Date date2)
  {
    // Dates are compared by their formatted day, so two times on the same calendar day compare
    // equal.
    return sDateFormat.format(date1).equals(sDateFormat.format(date2));
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    UserProfile that = (UserProfile) o;

    // Birthdates are compared by formatted day, but hashCode uses Date.hashCode, which depends on
    // the full timestamp.
    if (mBirthdate != null ? (that.mBirthdate == null || !compareDates(mBirthdate, that.mBirthdate)) : that.mBirthdate != null){
      return false;
    }
    if (mGender != that.mGender){
      return false;
    }
    if (mMinAge != that.mMinAge) {
      return false;
    }
    return mMaxAge == that.mMaxAge;
  }

  @Override
  public int hashCode()
  {
    int result = mBirthdate != null ? mBirthdate.hashCode() : 0;
    result = 31 * result + mMinAge;
    result = 31 * result + mMaxAge;
    result = 31 * result + (mGender != null ? mGender.hashCode() : 0);
    return result;
  }

  @Override
  public String getUniqueName()
  {
    return UNIQUE_NAME;
  }

  @Override
  protected void onDowngrade(int version, String model)
  {
    // No Downgrade yet
  }

  @Override
  protected void onUpgrade(int version, String model)
  {
    // No Upgrades yet
  }
}
