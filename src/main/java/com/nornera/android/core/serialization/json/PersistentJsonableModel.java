/*
 * Stores a model's JSON in a shared preferences entry named from getUniqueName, along with the
 * model version, a save timestamp, the encryption flag and the encoding type. restore reads the
 * version first. On a match it checks expiry and populates this object. Otherwise it hands the
 * decoded string to onUpgrade or onDowngrade and re-saves under the current version. saveModel
 * encrypts when asked and falls back to Base64 if encryption throws, and decodeValue reverses this
 * from the stored type.
 */
package com.nornera.android.core.serialization.json;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.data.local.SharedPreferencesManager.Entry;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Base64Utils;
import com.nornera.android.core.util.CryptographyUtils;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PersistentJsonableModel extends JsonableModel
{

    private static final String logTag = Logger.makeTag(PersistentJsonableModel.class);

    private static final String ENCODING_TYPE_KEY = "encoding_type";

    private static final String OBJECT_CLASS_KEY = "object";

    private static final String VERSION_KEY = "version";

    private static final String LAST_SAVED_TIME_KEY = "save_timestamp";

    private static final String CRYPTOGRAPHY_ENABLED_KEY = "crypt";

    /**
     * Written under ENCODING_TYPE_KEY by saveModel and read back by decodeValue.
     */
    private static final int NO_ENCODING = 0;

    private static final int ENCODING_BASE64 = 2;

    private static final int ENCODING_AES = 1;

    /**
     * Compared with the stored version on restore to choose between direct population and the
     * upgrade or downgrade callbacks.
     */
    private int version;

    private boolean encodingEnabled;

    /**
     * Must override this method to provide a unique key to save and restore your model. This
     * unique key will be used internally on the Shared Preferences.
     *
     * @return unique identifier for this model.
     */
    public abstract String getUniqueName();

    /**
     * The maximum time of validity for this saved model. If the current time is greater than the
     * last time the model was saved plus this validity time, the resulting entry will be cleared.
     *
     * @return the time of validity in milliseconds
     */
    public long getValidateTime()
    {
        // Zero, the default, disables expiry because clearIfExpired skips its check when the
        // validity is 0.
        return 0;
    }

    /**
     * If you reach the onDowngrade method be care of versioning your model. Be sure that the
     * structure of the saved version do not matter.
     *
     * @param oldVersion a saved version that is newer than the current version.
     * @param oldObject  the old object that was previously saved.
     */
    protected abstract void onDowngrade(int oldVersion, String oldObject);

    /**
     * If you reach the onUpgrade method be care of versioning your model. Be sure that the
     * structure of the saved version do not harm the current version.
     *
     * @param oldVersion a saved version that is older than the current version.
     * @param oldObject  the old object that was previously saved.
     */
    protected abstract void onUpgrade(int oldVersion, String oldObject);

    /**
     * @param version the model version
     * @see PersistentJsonableModel#PersistentJsonableModel(int, boolean)
     */
    public PersistentJsonableModel(int version)
    {
        this(version, false);
    }

    /**
     * Encoding adds some overhead to the performance. Think twice before activate this option.
     *
     * @param version the model version
     */
    public PersistentJsonableModel(int version, boolean encodingEnabled)
    {
        super();
        this.version = version;
        this.encodingEnabled = encodingEnabled;
    }

    /**
     * Save the model state. The model version is taking into consideration.
     */
    protected synchronized boolean save(Context context)
    {
        boolean saved = false;
        try
        {
            Entry entry = getEntry(context);
            // Only a mapping failure is turned into false here; otherwise the result is what
            // commit returns.
            saved = saveModel(entry, this, version, encodingEnabled, OBJECT_CLASS_KEY);
        }
        catch (InvalidMappingException ime)
        {
            // The model could not be mapped, so nothing is saved
        }
        return saved;
    }

    /**
     * Save a determined instance with a given key on the shared preferences backup.
     */
    protected synchronized boolean save(Context context, String key)
    {
        boolean saved = false;
        try
        {
            Entry entry = getEntry(context);
            // Only the timestamp is stored per key. Version, encryption flag and encoding type are
            // entry-wide, so saving under several keys in one entry leaves the last save's values
            // for all of them.
            saved = saveModel(entry, this, version, encodingEnabled, key);
        }
        catch (InvalidMappingException ime)
        {
            // The model could not be mapped, so nothing is saved
        }
        return saved;
    }

    /**
     * Try to restore the current model. If a saved model is already store, it will try to be
     * restored. If no value is previously stored, the current model will keep the current state.
     *
     * @return if the current model state was changed.
     */
    protected synchronized boolean restore(Context context)
    {
        return restore(context, OBJECT_CLASS_KEY);
    }

    /**
     * Restore the saved instance.
     */
    protected synchronized boolean restore(Context context, String key)
    {
        boolean restored = false;

        if (context != null)
        {
            Entry entry = getEntry(context);
            // With nothing stored yet, the model is left unchanged and false is returned; the
            // entry is not cleared.
            if (entry.contains(VERSION_KEY) && entry.contains(key))
            {
                // Protect against crashes: any throwable clears the saved entry.
                try
                {
                    int oldVersion = entry.getInt(VERSION_KEY, 0);

                    if (version == oldVersion)
                    {
                        // restoreModel returns false when no JSON string is read after the expiry
                        // check, and that is passed back without clearing.
                        if (!restoreModel(entry, this, version, getValidateTime(), key))
                        {
                            return restored;
                        }
                    }
                    else
                    {
                        // On a version mismatch this object is not populated. The callbacks get
                        // the stored string, decoded when the encryption flag is set, and must
                        // migrate it themselves.
                        String oldObject = entry.getString(key, null);

                        if (entry.getBoolean(CRYPTOGRAPHY_ENABLED_KEY, false))
                        {
                            oldObject = decodeValue(entry, oldObject);
                        }

                        if (version > oldVersion)
                        {
                            onUpgrade(oldVersion, oldObject);
                        }
                        else
                        {
                            onDowngrade(oldVersion, oldObject);
                        }

                        // Re-saves the current state under the current version, so the next
                        // restore takes the same-version path. For example, saved version 1 and
                        // current version 2 call onUpgrade(1, json) and then write version 2.
                        saveModel(entry, this, version, encodingEnabled, key);
                    }
                    // Also true after a migration, although this method populated no field in that
                    // case.
                    restored = true;
                }
                catch (Throwable t)
                {
                    // Throwable covers failures from the callbacks, decoding, JSON parsing and
                    // missing metadata alike. The whole entry is wiped, including other keys saved
                    // in it.
                    clear(context);
                }
            }
        }

        return restored;
    }

    protected synchronized boolean clear(Context context)
    {
        Entry entry = getEntry(context);
        return entry.clear();
    }

    private Entry getEntry(Context context)
    {
        // The entry name is the manager's prefix plus getUniqueName, so two models returning the
        // same name share one entry.
        return SharedPreferencesManager.getInstance(context)
                .getEntry(PersistentJsonableManager.getKey(getUniqueName()));
    }

    private static boolean saveModel(Entry entry, JsonableModel model, int version,
                                     boolean encryptionEnabled, String key)
            throws InvalidMappingException
    {
        // A mapping failure propagates from here before anything is written.
        JSONObject jsonObject = model.parseToJSON();

        String safeValue = jsonObject.toString();

        int encodingType = NO_ENCODING;
        // The encryption flag is stored as requested even when the Base64 fallback is used; the
        // encoding type is what tells decodeValue which path was taken.
        if (encryptionEnabled)
        {
            try
            {
                safeValue = CryptographyUtils.encrypt(safeValue);
                encodingType = ENCODING_AES;
            }
            catch (Exception exception)
            {
                // Could not encrypt value
                safeValue = Base64Utils.encode(safeValue);
                encodingType = ENCODING_BASE64;
            }
        }

        // All values go in one chained edit and are committed together. The timestamp key is the
        // storage key with the suffix appended, so key "object" stores its time under
        // "objectsave_timestamp".
        return entry.put(key, safeValue)
                .put(joinKey(key, LAST_SAVED_TIME_KEY), System.currentTimeMillis())
                .put(VERSION_KEY, version)
                .put(CRYPTOGRAPHY_ENABLED_KEY, encryptionEnabled)
                .put(ENCODING_TYPE_KEY, encodingType)
                .commit();
    }

    private static String joinKey(String key1, String key2)
    {
        return key1 + key2;
    }

    private static boolean restoreModel(Entry entry, JsonableModel modelToPopulate, int version,
                                        long validateTime, String key) throws GeneralSecurityException, JSONException, InvalidMappingException
    {
        boolean restored;
        // Missing metadata is raised as InvalidMappingException, which restore catches and turns
        // into a cleared entry.
        if (entry.contains(key) && entry.contains(VERSION_KEY) && entry.contains(CRYPTOGRAPHY_ENABLED_KEY))
        {
            if (version == entry.getInt(VERSION_KEY, 0))
            {
                // Expiry is checked before the value is read, so an expired entry can leave
                // nothing to restore.
                clearIfExpired(entry, key, validateTime);

                String json = entry.getString(key, null);
                if (json == null)
                {
                    restored = false;
                }
                else
                {
                    if (entry.getBoolean(CRYPTOGRAPHY_ENABLED_KEY, false))
                    {
                        json = decodeValue(entry, json);
                    }

                    // Malformed JSON throws JSONException here, which restore also handles by
                    // clearing the entry.
                    modelToPopulate.parseFromJSON(new JSONObject(json));
                    restored = true;
                }
            }
            else
            {
                throw new InvalidMappingException("The saved model and the " +
                        "current model has different versions.");
            }
        }
        else
        {
            throw new InvalidMappingException("The saved model must contain " +
                    "\"version\", \"cryptography_enabled\" and the json \"object\"");
        }

        return restored;
    }

    private static String decodeValue(Entry entry, String json) throws GeneralSecurityException
    {
        // Defaults to AES, so entries lacking the type are still decrypted; unknown values fall to
        // the default case and are returned unchanged.
        int encodingType = entry.getInt(ENCODING_TYPE_KEY, ENCODING_AES);
        switch (encodingType)
        {
            case ENCODING_AES:
            {
                json = CryptographyUtils.decrypt(json);
                break;
            }
            case ENCODING_BASE64:
            {
                json = Base64Utils.decode(json);
                break;
            }
            case NO_ENCODING:
            default:
            {
                break;
            }
        }
        return json;
    }

    private static void clearIfExpired(Entry entry, String key, long validateTime)
    {
        // A missing timestamp reads as 0, so any nonzero validity treats it as expired. Example:
        // validity 60000 ms, saved at 1000000 and now 1070000 gives 70000 > 60000, so the entry is
        // cleared.
        long lastSavedTime = entry.getLong(joinKey(key, LAST_SAVED_TIME_KEY), 0);

        // Check the maximum time expiration
        if (validateTime != 0 && System.currentTimeMillis() - lastSavedTime > validateTime)
        {
            // Clears the whole entry, not just this key, so every key and all metadata in it go.
            entry.clear();
        }
    }

}
