/*
 * Keeps each SDK preference group as one serialized string in a single central SharedPreferences
 * file, keyed by the group name, and moves groups that still live in their own legacy files into
 * it. getInstance builds one shared manager. getEntry looks a group up in an in-memory cache, then
 * in the central file, then in a legacy file, and otherwise creates an empty group. An Entry holds
 * the group's values in a map that callers edit and then write back with commit, which turns the
 * whole map into text through Serializer. Values loaded from the central file come back as
 * strings, which is why each typed getter also parses strings.
 */
package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is responsible to manage the SDK SharedPreferences. Usually this class would just
 * call the Android SDK methods, but it also handles the migration process, from individual
 * SharedPreferences files to a centralized SharedPreferences file.
 */
public class SharedPreferencesManager
{

    private static final String logTag = Logger.makeTag(SharedPreferencesManager.class);

    @VisibleForTesting
    protected static final String SDK_PREFS_NAME = "SDK_SHARED_PREFERENCES";

    @SuppressLint("SdCardPath")
    @VisibleForTesting
    protected static final String PREFS_FILE_PATH = "/data/data/%s/shared_prefs/%s.xml";

    /**
     * Single shared manager: getInstance fills it, reset clears it, and getPrefsFile reads it to
     * find the real data directory.
     */
    private static SharedPreferencesManager instance;

    @VisibleForTesting
    protected SharedPreferences mSharedPreferences;
    private Context appContext;

    /**
     * Groups already loaded, keyed by group name. getEntry hands out the same Entry object for a
     * name until resetMemory replaces the map, so uncommitted edits on it are seen by later
     * callers.
     */
    private ConcurrentHashMap<String, Entry> memoryCache = new ConcurrentHashMap<>();

    private SharedPreferencesManager(Context context)
    {
        // The application context is kept because the instance is static and outlives any single
        // caller.
        appContext = context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences(SDK_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized static SharedPreferencesManager getInstance(Context context)
    {
        // Only the first call's context is used; later calls return the existing manager whatever
        // context they pass.
        if (instance == null)
        {
            instance = new SharedPreferencesManager(context);
        }

        return instance;
    }

    /**
     * Clears the memory cache. This is only meant for tests.
     */
    @VisibleForTesting
    protected void resetMemory()
    {
        // Replacing the map rather than clearing it means Entry objects already handed out are no
        // longer returned by getEntry.
        memoryCache = new ConcurrentHashMap<>();
    }

    /**
     * Returns null for a null key. The order cache, central file, legacy file matters: once a
     * group is in the central file, its legacy file is never read again.
     */
    public Entry getEntry(String key)
    {
        if (key == null)
        {
            return null;
        }

        Entry mapEntry = null;

        if ((mapEntry = memoryCache.get(key)) == null) // If it's not on memory cache
        {
            String preference = mSharedPreferences.getString(key, null); // Retrieve SharedPreferences String content

            if (preference != null) // If content is not null retrieve it to memory cache
            {
                // Deserialize returns every value as a String, e.g. count:15; gives count -> "15".
                // If it returns null, nothing is cached and this call returns null.
                ConcurrentHashMap<String, Object> hash = Serializer.deserialize(preference); // Deserialize it first
                if (hash != null) {
                    mapEntry = new Entry(key, mSharedPreferences.edit(), hash); // Create Entry object and put in cache
                    memoryCache.put(key, mapEntry);
                }
            }
            else if (hasSharedPreferencesFile(key, appContext.getPackageName())) // If it has an old file-based sharedPreferences
            {
                // The legacy file's name equals the group key, so it is opened through the
                // standard API under that name.
                SharedPreferences preferences = appContext.getSharedPreferences(key, Context.MODE_PRIVATE);

                mapEntry = retrieveOldFileContent(preferences, key);
                // Cached before the write, so the migrated values stay usable in memory even if
                // storing them centrally fails.
                memoryCache.put(key, mapEntry);

                // The legacy data is cleared and its file deleted only after the central write
                // reports success. Otherwise the file stays, and migration runs again on a later
                // load with an empty cache.
                if (mapEntry.commit())
                {
                    commitEditor(preferences.edit().clear());
                    deleteSharedPreferencesFile(key, appContext.getPackageName());
                }
            }
            else // if there is no file we create an empty entry
            {
                // The empty Entry is cached, but nothing is written until its commit, so the
                // central file does not yet contain the key.
                mapEntry = new Entry(key, mSharedPreferences.edit());
                memoryCache.put(key, mapEntry);
            }
        }
        else if (mSharedPreferences.contains(key))
        {
            // A cache hit removes any leftover legacy file once the central copy is stored, so a
            // stale file left by an earlier migration cannot be picked up later.
            deleteSharedPreferencesFile(key, appContext.getPackageName()); // Probably it is in memory cache already but might still have some garbage
        }

        return mapEntry;
    }

    @SuppressLint("CommitPrefEdits")
    @VisibleForTesting
    protected Entry retrieveOldFileContent(SharedPreferences preferences, String key)
    {
        ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<>();

        Map<String, ?> dictionary = preferences.getAll();
        for (java.util.Map.Entry<String, ?> entry : dictionary.entrySet())
        {
            String mapKey = entry.getKey();
            Object mapValue = entry.getValue();

            if (mapKey != null && mapValue != null)
            {
                if (mapValue instanceof Set)
                {
                    mapValue = Serializer.serializeSet((Set<String>) mapValue);
                }
                hashMap.put(mapKey, mapValue);
            }
        }

        return new Entry(key, mSharedPreferences.edit(), hashMap);
    }

    @VisibleForTesting
    protected static boolean hasSharedPreferencesFile(String prefName, String packageName)
    {
        // Only the file's existence is checked, so a legacy file with no entries still counts and
        // is migrated as an empty group.
        return getPrefsFile(prefName, packageName).exists();
    }

    private static void deleteSharedPreferencesFile(String prefName, String packageName)
    {
        File file = getPrefsFile(prefName, packageName);
        if (file.exists())
        {
            file.delete();
        }
    }

    private static File getPrefsFile(String prefName, String packageName)
    {
        // For the running app's own package, the data directory from ApplicationInfo is used.
        // Other packages, or calls made before getInstance, fall back to the fixed /data/data
        // pattern.
        if (instance != null && instance.appContext.getPackageName().equals(packageName))
        {
            return new File(instance.appContext.getApplicationInfo().dataDir, "shared_prefs/" + prefName + ".xml");
        }
        return new File(String.format(PREFS_FILE_PATH, packageName, prefName));
    }

    private static boolean commitEditor(SharedPreferences.Editor editor)
    {
        // On Android 8+ main thread, apply asynchronously; otherwise commit synchronously
        if (Validator.isAboveAndroid8() && Validator.isMainThread()) {
            editor.apply();
            return true;
        } else {
            return editor.commit();
        }
    }

    @SuppressLint("CommitPrefEdits")
    @VisibleForTesting
    public static void reset(Context context)
    {
        // Does nothing when no manager exists. Otherwise it empties the cache, clears and deletes
        // the central file, then drops the instance so the next getInstance builds a fresh one.
        // Legacy per-group files are left in place.
        if (instance != null)
        {
            instance.resetMemory();
            commitEditor(instance.mSharedPreferences.edit().clear());
            deleteSharedPreferencesFile(SDK_PREFS_NAME, context.getPackageName());

            instance = null;
        }
    }

    /**
     * One preference group: its name, an editor on the central file, and a map of values. The put
     * and remove methods change only the map and return this for chaining; nothing is stored until
     * commit.
     */
    public static class Entry
    {

        private String key;
        private SharedPreferences.Editor editor;
        /**
         * Holds boxed numbers, Booleans or Strings as they were put, but only Strings after a load
         * from the central file, so each typed getter handles both forms.
         */
        private ConcurrentHashMap<String, Object> values;

        public Entry(String key, SharedPreferences.Editor editor)
        {
            this.key = key;
            this.editor = editor;
            values = new ConcurrentHashMap<>();
        }

        /**
         * The given map is used directly, not copied, so later changes through this Entry are
         * visible to whoever holds that map.
         */
        public Entry(String key, SharedPreferences.Editor editor, ConcurrentHashMap<String, Object> values)
        {
            this.key = key;
            this.editor = editor;
            this.values = values;
        }

        public String getKey()
        {
            return key;
        }

        @VisibleForTesting
        protected SharedPreferences.Editor getEditor()
        {
            return editor;
        }

        public boolean isEmpty()
        {
            return values.size() == 0;
        }

        /**
         * Requires a stored value: a String is parsed, e.g. "15" gives 15, and anything else must
         * be an Integer. A null key gives 0.
         */
        public int getInt(String key)
        {
            if (key == null)
            {
                return 0;
            }
            Object obj = values.get(key);
            if (obj instanceof String)
            {
                return Integer.parseInt((String) obj);
            }

            return ((Integer) obj).intValue();
        }

        /**
         * Falls back to defaultValue only for a null key or an absent value; a stored string that
         * is not a number still throws NumberFormatException.
         */
        public int getInt(String key, int defaultValue)
        {
            if (key != null)
            {
                Object obj = values.get(key);
                if (obj != null)
                {
                    if (obj instanceof String)
                    {
                        defaultValue = Integer.parseInt((String) obj);
                    }
                    else
                    {
                        defaultValue = ((Integer) obj).intValue();
                    }
                }
            }
            return defaultValue;
        }

        /**
         * Kept boxed as Integer. After a commit and a fresh load, it comes back as the string
         * "15", which getInt parses.
         */
        public Entry put(String key, int value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        /**
         * Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
         * string reads as false.
         */
        public boolean getBoolean(String key)
        {
            if (key == null)
            {
                return false;
            }
            Object obj = values.get(key);
            if (obj instanceof String)
            {
                return Boolean.parseBoolean((String) obj);
            }

            return ((Boolean) obj).booleanValue();
        }

        public boolean getBoolean(String key, boolean defaultValue)
        {
            if (key != null)
            {
                Object obj = values.get(key);
                if (obj != null)
                {
                    if (obj instanceof String)
                    {
                        defaultValue = Boolean.parseBoolean((String) obj);
                    }
                    else
                    {
                        defaultValue = ((Boolean) obj).booleanValue();
                    }
                }
            }
            return defaultValue;
        }

        public Entry put(String key, boolean value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        /**
         * Same pattern as getInt; the literal 0f widens to 0.0 for a null key.
         */
        public double getDouble(String key)
        {
            if (key == null)
            {
                return 0f;
            }
            Object obj = values.get(key);
            if (obj instanceof String)
            {
                return Double.parseDouble((String) values.get(key));
            }

            return ((Double) obj).doubleValue();
        }

        public double getDouble(String key, double defaultValue)
        {
            if (key != null)
            {
                Object obj = values.get(key);
                if (obj != null)
                {
                    if (obj instanceof String)
                    {
                        defaultValue = Double.parseDouble((String) obj);
                    }
                    else
                    {
                        defaultValue = ((Double) obj).doubleValue();
                    }
                }
            }
            return defaultValue;
        }

        public Entry put(String key, double value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        /**
         * A boxed value must match the getter's type: a value put as float is read here, and one
         * put as double through getDouble, until a reload turns both into strings.
         */
        public float getFloat(String key)
        {
            if (key == null)
            {
                return 0f;
            }
            Object obj = values.get(key);
            if (obj instanceof String)
            {
                return Float.parseFloat((String) values.get(key));
            }

            return ((Float) obj).floatValue();
        }

        public float getFloat(String key, float defaultValue)
        {
            if (key != null)
            {
                Object obj = values.get(key);
                if (obj != null)
                {
                    if (obj instanceof String)
                    {
                        defaultValue = Float.parseFloat((String) obj);
                    }
                    else
                    {
                        defaultValue = ((Float) obj).floatValue();
                    }
                }
            }
            return defaultValue;
        }

        public Entry put(String key, float value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        /**
         * serialize writes a Long as plain digits, e.g. 9000000000, which parseLong reads back
         * after a reload.
         */
        public long getLong(String key)
        {
            if (key == null)
            {
                return 0;
            }

            Object obj = values.get(key);
            if (obj instanceof String)
            {
                return Long.parseLong((String) obj);
            }

            return ((Long) obj).longValue();
        }

        public long getLong(String key, long defaultValue)
        {
            if (key != null)
            {
                Object obj = values.get(key);
                if (obj != null)
                {
                    if (obj instanceof String)
                    {
                        defaultValue = Long.parseLong((String) obj);
                    }
                    else
                    {
                        defaultValue = ((Long) obj).longValue();
                    }
                }
            }
            return defaultValue;
        }

        public Entry put(String key, long value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        /**
         * Casts the stored value, so it expects a value put as a String or one loaded from
         * storage; a boxed number put in this session is not converted to text.
         */
        public String getString(String key)
        {
            if (key == null)
            {
                return null;
            }
            return (String) values.get(key);
        }

        /**
         * Gives defaultValue only when the key is null or no value is stored.
         */
        public String getString(String key, String defaultValue)
        {
            if (key != null)
            {
                Object obj = values.get(key);
                defaultValue = (String) (obj != null ? obj : defaultValue);
            }
            return defaultValue;
        }

        /**
         * Null values are not stored, so put(key, null) leaves an earlier value in place; remove
         * deletes a key.
         */
        public Entry put(String key, String value)
        {
            if (key != null && value != null)
            {
                values.put(key, value);
            }

            return this;
        }

        /**
         * Expects the text form from serializeSet, e.g. {"a","b",}; an absent key passes null to
         * deserializeSet, which returns null.
         */
        public Set<String> getStringSet(String key)
        {
            if (key == null)
            {
                return null;
            }

            String serialized = (String) values.get(key);
            Set<String> set = Serializer.deserializeSet(serialized);
            return set;
        }

        /**
         * Only a String value is decoded; an absent value, or one of another type, returns
         * defaultValue.
         */
        public Set<String> getStringSet(String key, Set<String> defaultValue)
        {
            if (key != null)
            {
                Object value = values.get(key);
                if (value != null && value instanceof String)
                {
                    defaultValue = getStringSet(key);
                }
            }
            return defaultValue;
        }

        public Entry put(String key, Set<String> value)
        {
            if (key != null && value != null)
            {
                // Stored as one string, so commit quotes and URL-encodes it again as a whole.
                // deserialize removes that outer layer and deserializeSet the inner one.
                String valueToStore = Serializer.serializeSet(value);
                values.put(key, valueToStore);
            }

            return this;
        }

        public Entry remove(String key)
        {
            if (key != null)
            {
                values.remove(key);
            }
            return this;
        }

        /**
         * Rewrites the whole group: every value in the map is serialized into one string and
         * stored under the group key, replacing what was there. Returns false if serialization
         * fails.
         */
        public boolean commit()
        {
            String serializedString = Serializer.serialize(values);
            boolean editorCommit = false;

            if (serializedString != null)
            {
                editor.putString(key, serializedString);
                editorCommit = commitEditor(editor);
            }

            return editorCommit;
        }

        /**
         * Empties the map and removes the group key from the central file. The Entry stays cached
         * in the manager, so later puts and a commit on it store the group again.
         */
        public boolean clear()
        {
            boolean editorCommit = false;

            values.clear();

            if (editor != null)
            {
                editor.remove(key);
                editorCommit = commitEditor(editor);
            }

            return editorCommit;
        }

        public boolean contains(String key)
        {
            return values != null ? values.containsKey(key) : false;
        }

    }

    /**
     * Text format for groups and string sets. Keys and string values are URL-encoded, which turns
     * colons, semicolons, commas and quotes into percent escapes, so the raw separators can split
     * the text unambiguously.
     */
    public static class Serializer
    {

        private static final String logTag = Logger.makeTag(Serializer.class);

        /**
         * Serializes the map data to a string.
         * It does follow the pattern KEY:DATA;
         * Example: value1:15;isTrue:true;floatValue:1.45;name:"text";
         */
        public static String serialize(ConcurrentHashMap<String, Object> data)
        {
            StringBuilder builder = new StringBuilder();
            try
            {
                for (java.util.Map.Entry<String, Object> entry : data.entrySet())
                {
                    Object object = entry.getValue();
                    // Example: key "a b" with value 15 gives a+b:15; and string value "x:y" gives
                    // "x%3Ay" in quotes. Pairs follow the map's own iteration order, not insertion
                    // order.
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append(":");
                    if (object != null && object instanceof String)
                    {
                        builder.append('"').append(URLEncoder.encode(object.toString(), "UTF-8")).append('"');
                    }
                    else
                    {
                        // Non-strings use their toString, e.g. 1.45 or true, and are written
                        // unquoted and unencoded.
                        builder.append(object);
                    }
                    builder.append(";");
                }
            }
            catch (UnsupportedEncodingException e)
            {
                return null;
            }

            return builder.toString();
        }

        /**
         * Deserializes the string preference to a Map.
         */
        public static ConcurrentHashMap<String, Object> deserialize(String preference)
        {
            ConcurrentHashMap<String, Object> hash = new ConcurrentHashMap<>();
            // Splitting on raw separators works because encoded keys and strings contain none.
            // Pieces that do not split into exactly two parts are skipped.
            String[] preferences = preference.split(";");
            for (String preferenceString : preferences)
            {
                String[] preferenceValues = preferenceString.split(":");
                try
                {
                    if (preferenceValues.length == 2)
                    {
                        // A value starting with a quote has its first and last characters stripped
                        // before decoding, e.g. "a+b" becomes a b. Both branches yield a String,
                        // so numbers and booleans come back as text such as "15".
                        if (preferenceValues[1].length() >= 2 && preferenceValues[1].charAt(0) == '"')
                        {
                            hash.put(URLDecoder.decode(preferenceValues[0], "UTF-8"), URLDecoder.decode(preferenceValues[1].substring(1, preferenceValues[1].length() - 1), "UTF-8"));
                        }
                        else
                        {
                            hash.put(URLDecoder.decode(preferenceValues[0], "UTF-8"), URLDecoder.decode(preferenceValues[1], "UTF-8"));
                        }
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
            return hash;
        }

        /**
         * Each element is URL-encoded, quoted and followed by a comma, e.g. {a, b c} gives
         * {"a","b+c",}. An empty set gives {}, and a null set returns null.
         */
        public static String serializeSet(Set<String> set)
        {
            String serializedSet = null;

            if (set != null)
            {
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                for (String setString : set)
                {
                    if (setString == null)
                    {
                        // Appending a null String writes the word null without quotes, which
                        // deserializeSet turns back into a null element.
                        builder.append((String) null).append(",");
                    }
                    else
                    {
                        try
                        {
                            builder.append('"').append(URLEncoder.encode(setString, "UTF-8")).append('"').append(",");
                        }
                        catch (UnsupportedEncodingException ignored)
                        {
                        }
                    }
                }
                builder.append("}");

                serializedSet = builder.toString();

            }
            return serializedSet;

        }

        /**
         * Returns null for null input, and an empty set for {} or for text not wrapped in braces.
         * Otherwise it returns one element for each quoted or null item between the commas.
         */
        public static Set<String> deserializeSet(String serializedSet)
        {
            Set<String> set = null;

            if (serializedSet != null)
            {
                set = new HashSet<>();
                if (serializedSet.startsWith("{") && serializedSet.endsWith("}"))
                {
                    if (serializedSet.length() == 2)
                    {
                        return set;
                    }
                    // split drops the empty text after the trailing comma; items that are neither
                    // quoted nor the word null are skipped.
                    String[] setStrings = serializedSet.substring(1, serializedSet.length() - 1).split(",");
                    for (String setString : setStrings)
                    {
                        try
                        {
                            if (setString.equals("null"))
                            {
                                set.add(null);
                            }
                            else
                            {
                                if (setString.length() >= 2 && (setString.charAt(0) == '"' && setString.charAt(setString.length() - 1) == '"'))
                                {
                                    set.add(URLDecoder.decode(setString.substring(1, setString.length() - 1), "UTF-8"));
                                }
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            return null;
                        }
                    }
                }
            }
            return set;
        }
    }
}
