/*
 * Holds the app id and the user's identity for requests. setup loads or creates a random
 * advertising id kept in shared preferences, falls back to the device's ANDROID_ID as user id,
 * then continues with the given callback; a user id set before setup is kept.
 */
package ly.persona.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The app id and the user: the user and advertising ids go with each request; the targeting data
 * that the Unity bridge sets is kept.
 */
public final class Config {

    private String appId, userId, advertisingId, dateOfBirth, gender;
    private Integer age;

    void setAppId(String appId) {
        this.appId = appId;
    }

    String getAppId() {
        return appId;
    }

    /** Finds the device's advertising id (a stored random id), then runs next. */
    void setup(Context context, Runnable next) {
        SharedPreferences prefs = context.getSharedPreferences("personaly", Context.MODE_PRIVATE);
        // Reusing the stored "aid" keeps the same advertising id across app launches; a new random
        // UUID is made and saved only when none is stored yet.
        advertisingId = prefs.getString("aid", null);
        if (advertisingId == null) {
            advertisingId = UUID.randomUUID().toString();
            prefs.edit().putString("aid", advertisingId).apply();
        }
        if (userId == null) {
            userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // next runs synchronously on the calling thread, after both ids are set.
        next.run();
    }

    public String getUserId() {
        return userId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
