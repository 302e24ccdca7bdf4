/*
 * Holds a user's age, birthdate and gender, maps them to and from a JSON object, and stores them
 * on the device through the PersistableModel base class under a fixed name, passing a cryptography
 * flag of true. Each setter normalizes its input, and every constructor routes through the
 * setters, so stored fields are never a negative age, a future birthdate or a null gender.
 * parseToJSON writes only fields that differ from their undefined value, and parseFromJSON resets
 * absent keys to undefined. getSavedProfile restores a fresh instance, and isSaved compares this
 * profile with it through equals.
 */
package in.ubee.api.profile;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.PersistableModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>UserProfile Class</h1>
 *
 * This class define the user attributes like age, birthdate and gender used to identify them. It is possible to
 * identify your user using any mix of their user's attributes.
 *
 * You can save/load information about your user's profile on the device.
 */
public class UserProfile extends PersistableModel {

    private static final boolean CRYPTOGRAPHY_ENABLED = true;
    private static final String UNIQUE_NAME = "UserProfile";
    private static final int VERSION = 0;
    private static final long serialVersionUID = -1436729049804573382L;

    /**
     * Birthdates travel as month/day/year text in both directions; for example, 03/07/1990 is read
     * as 7 March 1990. The fixed locale keeps the output independent of the device's language.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

    @Deprecated
    public static final int AGE_UNDEFINED = 0;

    public enum Gender {
        MALE("masculine"), FEMALE("feminine"), UNDEFINED("undefined");

        private final String value;

        Gender(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Parse User's gender from the string.
         * @param value The gender value (masculine, feminine or undefined)
         * @return Gender enum.
         */
        public static Gender genderFromValue(String value) {
            // Matching is exact and case-sensitive, so "Masculine" or any unknown text falls
            // through to UNDEFINED at the end, just as null does.
            if (value == null || value.equals("undefined"))
                return UNDEFINED;

            if (value.equals("masculine"))
                return MALE;
            else if (value.equals("feminine"))
                return FEMALE;
            return UNDEFINED;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Returns null when restore reports failure, so callers must null-check the result.
     */
    public static @Nullable UserProfile getSavedProfile(Context context) {
        final UserProfile profile = new UserProfile();
        return profile.restore(context) ? profile : null;
    }

    private int mAge;
    private Date mBirthdate;
    private Gender mGender;

    public UserProfile() {
        this(AGE_UNDEFINED, null, Gender.UNDEFINED);
    }

    /**
     * Create a new device's profile
     * @param age The age of the user.
     * @param gender The user's gender.
     * @deprecated User birthdate instead of age
     */
    @Deprecated
    public UserProfile(int age, Gender gender) {
        this(age, null, gender);
    }

    /**
     * Create a new device's profile
     * @param birthdate The birthdate date of the user.
     * @param gender The user's gender.
     */
    public UserProfile(@Nullable Date birthdate, Gender gender) {
        this(AGE_UNDEFINED, birthdate, gender);
    }

    /**
     * Uses the setters rather than assigning fields directly, so constructor arguments get the
     * same normalization; for example, an age of -5 becomes 0.
     */
    private UserProfile(int age, @Nullable Date birthdate, Gender gender) {
        super(VERSION, CRYPTOGRAPHY_ENABLED);

        this.setAge(age);
        this.setGender(gender);
        this.setBirthdate(birthdate);
    }

    public int getAge() {
        return mAge;
    }

    /**
     *
     * @param age The age of the user.
     * @deprecated Please use setBirthdate(Date).
     */
    @Deprecated
    public void setAge(int age) {
        // Clamps negative ages to AGE_UNDEFINED. For example, setAge(-3) stores 0, while
        // setAge(30) stores 30.
        mAge = Math.max(AGE_UNDEFINED, age);
    }

    public @Nullable Date getBirthdate() {
        return this.mBirthdate;
    }

    public void setBirthdate(@Nullable Date birthdate) {
        // A birthdate later than the current time is discarded as null rather than kept.
        if (birthdate != null && birthdate.getTime() > System.currentTimeMillis())
            mBirthdate = null;
        else
            mBirthdate = birthdate;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender gender) {
        mGender = gender != null ? gender : Gender.UNDEFINED;
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException {
        return parseToJSON(null);
    }

    /**
     * Fills the caller's object when one is given, so the profile keys merge into an existing
     * request body. A profile with age 0, no birthdate and UNDEFINED gender adds no keys.
     */
    public JSONObject parseToJSON(JSONObject jsonRequestObject) throws InvalidMappingException {
        if (jsonRequestObject == null)
            jsonRequestObject = new JSONObject();

        try {
            if (mAge > 0) {
                jsonRequestObject.put("age", mAge);
            }
            if (mBirthdate != null) {
                jsonRequestObject.put("birthdate", sDateFormat.format(mBirthdate));
            }
            if (mGender != null && mGender != Gender.UNDEFINED) {
                jsonRequestObject.put("gender", mGender.getValue());
            }
        } catch (JSONException e) {
            throw new InvalidMappingException("UserProfile mapping has failed", e);
        }

        return jsonRequestObject;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException {
        try {
            // A missing or non-numeric age yields AGE_UNDEFINED. The value is assigned directly,
            // without the clamp in setAge.
            mAge = json.optInt("age", AGE_UNDEFINED);
            if (json.has("birthdate")) {
                // Text that is not in MM/dd/yyyy form throws ParseException, which is wrapped
                // below. The age has already been overwritten by then.
                mBirthdate = sDateFormat.parse(json.getString("birthdate"));
            }
            else {
                mBirthdate = null;
            }
            if (json.has("gender")) {
                mGender = Gender.genderFromValue(json.getString("gender"));
            }
            else {
                mGender = Gender.UNDEFINED;
            }
        } catch (JSONException | ParseException e) {
            throw new InvalidMappingException(e.getMessage(), e);
        }
    }

    @Override
    public boolean save(Context context) {
        return super.save(context);
    }

    @Override
    public boolean restore(Context context) {
        return super.restore(context);
    }

    @Override
    public boolean clear(Context context) {
        // The in-memory fields are reset only when the base class reports that the stored copy was
        // cleared.
        final boolean isClear = super.clear(context);
        if (isClear) {
            mBirthdate = null;
            mAge = AGE_UNDEFINED;
            mGender = Gender.UNDEFINED;
        }
        return isClear;
    }

    public boolean isSaved(Context context) {
        // When nothing is stored, getSavedProfile returns null and equals yields false.
        return equals(getSavedProfile(context));
    }

    public boolean isValid() {
        // A profile is valid when at least one attribute differs from its undefined value.
        return mAge > 0 || mBirthdate != null || mGender != Gender.UNDEFINED;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "[Age:%d] [Birthdate:%s] [Gender:%s]", mAge,
                mBirthdate != null ? sDateFormat.format(mBirthdate) : null, mGender);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserProfile profile = (UserProfile) o;

        // Compares the same three fields that hashCode combines, so equal profiles hash alike.
        if (mAge != profile.mAge) return false;
        if (mBirthdate != null ? !mBirthdate.equals(profile.mBirthdate) : profile.mBirthdate != null) return false;
        return mGender == profile.mGender;
    }

    @Override
    public int hashCode() {
        int result = mBirthdate != null ? mBirthdate.hashCode() : 0;
        result = 31 * result + mAge;
        result = 31 * result + (mGender != null ? mGender.hashCode() : 0);
        return result;
    }

    @Override
    public String getUniqueName() {
        return UNIQUE_NAME;
    }

    /**
     * With VERSION at 0, the stored data needs no migration, and both hooks do nothing.
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onUpgrade(int oldVersion, String oldSerializedObject) {
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onDowngrade(int oldVersion, String newSerializedObject) {
    }

}
