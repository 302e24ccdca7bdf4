/*
 * Keeps small groups of typed key/value pairs in one private SharedPreferences file, each group
 * stored as a single string under its tag. getEntry returns one cached Entry per tag. It builds
 * that entry from the main file, or migrates it from a per-tag preferences file, or creates an
 * empty one. Callers change values in memory and persist them with commit or clear, which both go
 * through commitEditor. Serializer turns an entry's map into a "key:value;" string and back, and
 * turns string sets into a "{...}" string that is held as an ordinary value.
 */
package com.nornera.android.core.data.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("deprecation")
public class SharedPreferencesManager
{

    private static final String TAG = Logger.makeTag(SharedPreferencesManager.class);

    /**
     * Created lazily by getInstance and cleared by reset; preferencesFile also reads it to find
     * the app's data directory.
     */
    private static SharedPreferencesManager instance;

    /**
     * Application context, so the singleton does not keep an Activity alive.
     */
    private Context context;

    //The main file holding every serialized entry
    @VisibleForTesting
    SharedPreferences preferences;

    /**
     * Cache of entries by tag, so every caller asking for the same tag shares one Entry and its
     * in-memory values.
     */
    private ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<>();

    private SharedPreferencesManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so threads racing on the first call create a single instance; later calls
     * ignore their context argument.
     */
    public static synchronized SharedPreferencesManager getInstance(Context context) {
        if(instance == null) {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    @VisibleForTesting
    void clearEntries() {
        // Swaps in a new map, so the next getEntry reloads from storage; Entry objects already
        // handed out keep their own value maps.
        entries = new ConcurrentHashMap<>();
    }

    /**
     * Gets the requested entry to be stored or removed. If the entry does not exist, creates a new one.
     *
     * @param tag the key to access the entry
     * @return the entry
     */
    @SuppressLint("CommitPrefEdits")
    public Entry getEntry(String tag) {
        // A null tag yields null, so callers must check the result.
        if(tag == null) {
            return null;
        }

        Entry entry = entries.get(tag);
        if(entry == null) {
            // The main file maps each tag to its serialized map string, as written by
            // Entry.commit.
            String values = preferences.getString(tag, null);
            if(values != null) {
                //The entry is already stored in the main file
                ConcurrentHashMap<String, Object> hash = Serializer.deserializeMap(values);
                // If deserialization fails, null is returned and nothing is cached, so the next
                // call tries to read the stored string again.
                if(hash != null) {
                    entry = new Entry(tag, preferences.edit(), hash);
                    entries.put(tag, entry);
                }
                return entry;
            } else if(preferencesFileExists(tag, context.getPackageName())) {
                // The tag is not in the main file but a preferences file named after the tag
                // exists; its values are copied into a new entry, cached, and written into the
                // main file.
                SharedPreferences temp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
                entry = loadEntry(temp, tag);
                entries.put(tag, entry);
                // commit writes the serialized map under the tag in the main file. On the main
                // thread it reports true as soon as apply is scheduled.
                if(entry.commit()) {
                    //Only cleans the old preferences file if the migration succeeded
                    commitEditor(temp.edit().clear());
                    deletePreferencesFile(tag, context.getPackageName());
                }
            } else {
                // Nothing stored anywhere, so this is an empty entry; nothing is written until the
                // caller commits it.
                entry = new Entry(tag, preferences.edit());
                entries.put(tag, entry);
            }
        } else if(preferences.contains(tag)) {
            // A cached entry whose copy is in the main file has been migrated; this removes any
            // leftover per-tag file from a migration whose clear or delete did not finish.
            deletePreferencesFile(tag, context.getPackageName());
        }
        return entry;
    }

    @SuppressLint("CommitPrefEdits")
    @VisibleForTesting
    Entry loadEntry(SharedPreferences preferences, String tag) {
        // Copies every non-null pair from the given file. Integer, Long, Float, Boolean and String
        // values keep their types, while string sets become the "{...}" string form that
        // Entry.getStringSet reads.
        ConcurrentHashMap<String, Object> hash = new ConcurrentHashMap<>();
        Map<String, ?> map = preferences.getAll();
        // This local shadows the cache field, which is why the return statement uses
        // this.preferences for the main file.
        Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        for(Map.Entry<String, ?> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if(key != null && value != null) {
                if(value instanceof Set) {
                    value = Serializer.serializeSet((Set<String>) value);
                }
                hash.put(key, value);
            }
        }
        // The entry's editor belongs to the main file, not to the per-tag file passed in, so
        // committing it performs the migration.
        return new Entry(tag, this.preferences.edit(), hash);
    }

    @VisibleForTesting
    static boolean preferencesFileExists(String name, String packageName) {
        return preferencesFile(name, packageName).exists();
    }

    private static void deletePreferencesFile(String name, String packageName) {
        File prefs = preferencesFile(name, packageName);
        if(prefs.exists()) {
            // The result of delete is ignored; a file that survives is deleted by a later getEntry
            // once the tag is in the main file.
            prefs.delete();
        }
    }

    /**
     * Builds the XML path of a preferences file. Example: name "foo" with a different package
     * "com.example" gives /data/data/com.example/shared_prefs/foo.xml.
     */
    private static File preferencesFile(String name, String packageName) {
        // The app's own files are under its data directory, which need not be /data/data.
        if(instance != null && instance.context.getPackageName().equals(packageName)) {
            return new File(instance.context.getApplicationInfo().dataDir, "shared_prefs/" + name + ".xml");
        }
        final String format = "/data/data/%s/shared_prefs/%s.xml";
        return new File(String.format(format, packageName, name));
    }

    private static boolean commitEditor(SharedPreferences.Editor editor) {
        boolean success;
        // apply keeps disk I/O off the main thread but cannot report failure, so success is
        // assumed; on other threads commit blocks and returns the real outcome.
        if(Validator.isMainThread()) {
            //If the thread commiting the changes is the main thread, we can use the apply method
            editor.apply();
            success = true;
        } else {
            success = editor.commit();
        }
        return success;
    }

    @VisibleForTesting
    @SuppressLint("CommitPrefEdits")
    public static void reset(Context context) {
        // The cache is dropped first and the file contents are wiped before the file is deleted.
        // The instance is nulled last, so preferencesFile can still resolve the data directory
        // through it, and the next getInstance builds a fresh manager.
        if(instance != null) {
            instance.clearEntries();
            commitEditor(instance.preferences.edit().clear());
            deletePreferencesFile("SDK_SHARED_PREFERENCES", context.getPackageName());
            instance = null;
        }
    }

    static class Serializer
    {

        private static final String TAG = Logger.makeTag(Serializer.class);

        /**
         * Writes each pair as encodedKey:value; in map iteration order. Strings are URL-encoded
         * and wrapped in double quotes, so ':' and ';' inside them cannot be mistaken for
         * separators. Other values are written with their text form, so {n=5, s="a b"} gives
         * n:5;s:"a+b"; in some order.
         */
        final static String serializeMap(ConcurrentHashMap<String, Object> hash) {
            StringBuilder sb = new StringBuilder();
            try {
                for(Map.Entry<String, Object> entry : hash.entrySet()) {
                    Object value = entry.getValue();
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append(":");

                    if(value != null && value instanceof String) {
                        sb.append('"').append(URLEncoder.encode(value.toString(), "UTF-8")).append('"');
                    } else {
                        sb.append(value);
                    }

                    sb.append(";");
                }
            } catch(UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                return null;
            }
            return sb.toString();
        }

        /**
         * Splits on ';' and then ':' and keeps only tokens with exactly two parts, which drops the
         * empty tail after the last ';'. Every value comes back as a String, so n:5 yields "n" ->
         * "5"; this is why Entry's getters parse strings.
         */
        final static ConcurrentHashMap<String, Object> deserializeMap(String serializedMap) {
            ConcurrentHashMap<String, Object> hash = new ConcurrentHashMap<>();
            for(String token : serializedMap.split(";")) {
                String[] pair = token.split(":");
                try {
                    if(pair.length == 2) {
                        // Values shorter than two characters or without a leading quote were not
                        // strings when written and are decoded as they stand.
                        if(pair[1].length() < 2 || pair[1].charAt(0) != '"') {
                            hash.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                        } else {
                            // The surrounding quotes are stripped before decoding, so "a+b" in
                            // quotes becomes a b.
                            hash.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1].substring(1, pair[1].length() - 1), "UTF-8"));
                        }
                    }
                } catch(UnsupportedEncodingException e) {
                    return null;
                }
            }
            return hash;
        }

        /**
         * Quotes and URL-encodes each element and follows it with a comma, so {"a","b c"} gives
         * {"a","b+c",}; a null set gives null.
         */
        final static String serializeSet(Set<String> set) {
            String serializedSet = null;
            if(set != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("{");
                for(String string : set) {
                    try {
                        if(string == null) {
                            sb.append(string);
                        } else {
                            sb.append('"').append(URLEncoder.encode(string, "UTF-8")).append('"').append(",");
                        }
                    } catch(UnsupportedEncodingException e) {
                        // Skips the value that could not be encoded
                    }
                }
                sb.append("}");
                serializedSet = sb.toString();
            }
            return serializedSet;
        }

        /**
         * Reverses serializeSet. {"a","b+c",} splits into two quoted tokens, because String.split
         * drops the trailing empty string, and yields {a, b c}. A non-null string without braces
         * gives an empty set, and null input gives null.
         */
        final static Set<String> deserializeSet(String serialized) {
            Set<String> set = null;
            if(serialized != null) {
                set = new HashSet<>();
                if(serialized.startsWith("{") && serialized.endsWith("}")) {
                    if(serialized.length() == 2) {
                        return set;
                    }
                    serialized = serialized.substring(1, serialized.length() - 1);
                    for(String token : serialized.split(",")) {
                        try {
                            if(token.equals("null")) {
                                set.add(null);
                            } else if(token.length() >= 2 && token.charAt(0) == '"' && token.charAt(token.length() - 1) == '"') {
                                set.add(URLDecoder.decode(token.substring(1, token.length() - 1), "UTF-8"));
                            }
                        } catch(UnsupportedEncodingException e) {
                            return null;
                        }
                    }
                }
            }
            return set;
        }

    }

    /**
     * One tag's values, held in memory, with an editor on the main file. Values loaded from
     * storage are Strings, while values put in this session keep their boxed types, so every
     * getter accepts both.
     */
    public static class Entry
    {
        private String tag;

        /**
         * Each Entry gets its own editor from the main file, reused by every commit and clear.
         */
        private android.content.SharedPreferences.Editor editor;

        /**
         * ConcurrentHashMap rejects null keys and values, which is why the put methods skip null
         * keys and null strings or sets.
         */
        private ConcurrentHashMap<String, Object> values;

        public Entry(String tag, android.content.SharedPreferences.Editor editor) {
            this.tag = tag;
            this.editor = editor;
            this.values = new ConcurrentHashMap<>();
        }

        public Entry(String tag, android.content.SharedPreferences.Editor editor, ConcurrentHashMap<String, Object> hash) {
            this.tag = tag;
            this.editor = editor;
            // The given map is kept as it is, so the caller must not reuse it.
            this.values = hash;
        }

        public String getKey() {
            return tag;
        }

        public boolean isEmpty() {
            return values.size() == 0;
        }

        /**
         * Parses the String form read from storage or unboxes an Integer put this session. An
         * absent key reaches the unboxing branch, so this expects a stored key.
         */
        public int getInt(String key) {
            if(key == null) {
                return 0;
            }
            Object obj = values.get(key);
            if(obj instanceof String) {
                return Integer.parseInt((String) obj);
            }
            return ((Integer) obj).intValue();
        }

        /**
         * The default is returned when the key is null or absent, not when the stored text fails
         * to parse.
         */
        public int getInt(String key, int defaultValue) {
            if(key != null) {
                Object obj = values.get(key);
                if(obj != null) {
                    if(obj instanceof String) {
                        return Integer.parseInt((String) obj);
                    }
                    return (Integer) obj;
                }
            }
            return defaultValue;
        }

        public Entry put(String key, int value) {
            if(key != null) {
                values.put(key, value);
            }
            return this;
        }

        public boolean getBoolean(String key) {
            boolean result = false;
            if(key == null) {
                return result;
            }
            Object obj = values.get(key);
            if(obj instanceof String) {
                // Boolean.parseBoolean gives true only for "true" in any case; any other text
                // gives false.
                result = Boolean.parseBoolean((String) obj);
            } else {
                result = ((Boolean) obj).booleanValue();
            }
            return result;
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            boolean result = defaultValue;
            if(key != null) {
                Object obj = values.get(key);
                if(obj != null) {
                    if(obj instanceof String) {
                        result = Boolean.parseBoolean((String) obj);
                    } else {
                        result = (Boolean) obj;
                    }
                }
            }
            return result;
        }

        public Entry put(String key, boolean value) {
            if(key != null) {
                values.put(key, value);
            }
            return this;
        }

        public double getDouble(String key) {
            double result = 0;
            if(key == null) {
                return result;
            }
            Object obj = values.get(key);
            if(obj instanceof String) {
                result = Double.parseDouble((String) values.get(key));
            } else {
                result = ((Double) obj).doubleValue();
            }
            return result;
        }

        public double getDouble(String key, double defaultValue) {
            double result = defaultValue;
            if(key != null) {
                Object obj = values.get(key);
                if(obj != null) {
                    if(obj instanceof String) {
                        result = Double.parseDouble((String) obj);
                    } else {
                        result = (Double) obj;
                    }
                }
            }
            return result;
        }

        public Entry put(String key, double value) {
            if(key != null) {
                values.put(key, value);
            }
            return this;
        }

        /**
         * Float values come back as Float from loadEntry or from put, and as text after a round
         * trip through the main file.
         */
        public float getFloat(String key, float defaultValue) {
            float result = defaultValue;
            if(key != null) {
                Object obj = values.get(key);
                if(obj != null) {
                    if(obj instanceof String) {
                        result = Float.parseFloat((String) obj);
                    } else {
                        result = (Float) obj;
                    }
                }
            }
            return result;
        }

        public Entry put(String key, float value) {
            if(key != null) {
                values.put(key, value);
            }
            return this;
        }

        public long getLong(String key) {
            long result = 0;
            if(key == null) {
                return result;
            }
            Object obj = values.get(key);
            if(obj instanceof String) {
                result = Long.parseLong((String) obj);
            } else {
                result = ((Long) obj).longValue();
            }
            return result;
        }

        public long getLong(String key, long defaultValue) {
            long result = defaultValue;
            if(key != null) {
                Object obj = values.get(key);
                if(obj != null) {
                    if(obj instanceof String) {
                        result = Long.parseLong((String) obj);
                    } else {
                        result = (Long) obj;
                    }
                }
            }
            return result;
        }

        public Entry put(String key, long value) {
            if(key != null) {
                values.put(key, value);
            }
            return this;
        }

        /**
         * After a reload every value is text, so a number put as 5 and committed comes back as "5"
         * here.
         */
        public String getString(String key) {
            String result = null;
            if(key == null) {
                return result;
            }
            result = (String) values.get(key);

            return result;
        }

        public String getString(String key, String defaultValue) {
            String result = defaultValue;
            if(key != null) {
                Object obj = values.get(key);
                if(obj != null) {
                    result = (String) obj;
                }
            }
            return result;
        }

        /**
         * A null value is ignored rather than stored or removed; use remove to delete a key.
         */
        public Entry put(String key, String value) {
            if(key != null && value != null) {
                values.put(key, value);
            }
            return this;
        }

        Set<String> parseStringSet(String key) {
            Set<String> result = null;
            if(key == null) {
                return result;
            }

            // Expects the "{...}" form produced by put(String, Set).
            String serializedSet = (String) values.get(key);
            result = Serializer.deserializeSet(serializedSet);

            return result;
        }

        @SuppressWarnings("unchecked")
        public Set<String> getStringSet(String key, Set<String> defaultValue) {
            Set<String> result = defaultValue;
            if(key != null) {
                Object obj = values.get(key);
                // Any String value is parsed, so text not in brace form gives an empty set rather
                // than the default.
                if(obj != null && obj instanceof String) {
                    result = parseStringSet(key);
                }
            }
            return result;
        }

        public Entry put(String key, Set<String> value) {
            if(key != null && value != null) {
                // Stored as its serialized string, so serializeMap later quotes and URL-encodes it
                // like any other String.
                String serializedSet = Serializer.serializeSet(value);
                values.put(key, serializedSet);
            }
            return this;
        }

        /**
         * Changes only memory; the main file keeps the key until the next commit.
         */
        public Entry remove(String key) {
            if(key != null) {
                values.remove(key);
            }
            return this;
        }

        /**
         * Writes the whole map under the tag, replacing the previous string. It returns false only
         * when serialization fails or a blocking commit fails.
         */
        public boolean commit() {
            boolean result = false;
            String serializedMap = Serializer.serializeMap(values);
            if(serializedMap != null) {
                editor.putString(tag, serializedMap);
                result = commitEditor(editor);
            }
            return result;
        }

        /**
         * Empties memory and removes the tag from the main file. The manager keeps the now empty
         * entry cached, so getEntry returns the same object afterwards.
         */
        public boolean clear() {
            boolean result = false;
            values.clear();
            if(editor != null) {
                editor.remove(tag);
                result = commitEditor(editor);
            }
            return result;
        }

        public boolean contains(String key) {
            return values != null && values.containsKey(key);
        }

    }

}
