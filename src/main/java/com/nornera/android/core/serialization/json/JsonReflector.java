/*
 * Reads and writes JSON for models by reflection over their annotated fields, walking from the
 * model's own class up through its superclasses. populateFromJSON converts each present key into
 * the field's declared type, and reuses a nested model already held by the field. reflectToJSON
 * writes each non-null field, and toJson recurses into nested Jsonable values and collections. The
 * public collection helpers share the same fromJson and toJson conversions, so list items follow
 * the same type rules as fields. Every failure, whether a JSON error, a cast or a number parse, is
 * rethrown as InvalidMappingException naming the key or type involved.
 */
package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the fields of a {@link JsonableModel} marked with {@link JsonableModel.JsonField}, its
 * superclasses' included, to and from JSON. Field types: primitives and their wrappers, String,
 * Jsonable models (nested objects) and collections (List, Set, Collection) of those. A key that
 * the JSON lacks leaves the field as it is; a required one that it lacks fails.
 */
public final class JsonReflector
{
    private JsonReflector()
    {
    }

    public static void populateFromJSON(JSONObject json, JsonableModel model) throws InvalidMappingException
    {
        for (Field field : fields(model.getClass()))
        {
            JsonableModel.JsonField annotation = field.getAnnotation(JsonableModel.JsonField.class);
            String key = annotation.key();
            try
            {
                // A JSON null is treated like an absent key, so {"k": null} leaves an optional
                // field unchanged instead of setting it to null.
                if (!json.has(key) || json.isNull(key))
                {
                    if (annotation.required())
                    {
                        throw new InvalidMappingException("Missing required key " + key + " for " + model.getClass().getSimpleName());
                    }
                    continue;
                }
                // The field's current value goes to fromJson so that a nested Jsonable already
                // created by the model is filled in place rather than replaced. Collections are
                // always rebuilt anew.
                Object current = field.get(model);
                field.set(model, fromJson(json.get(key), field.getType(), field.getGenericType(), current));
            }
            catch (JSONException | IllegalAccessException | RuntimeException e)
            {
                // RuntimeException is caught as well, so a ClassCastException (for example, a
                // string where an object is expected) or a NumberFormatException from number() is
                // reported with the offending key.
                throw new InvalidMappingException("Invalid value for key " + key + " of " + model.getClass().getSimpleName(), e);
            }
        }
    }

    public static JSONObject reflectToJSON(JsonableModel model) throws InvalidMappingException
    {
        JSONObject json = new JSONObject();
        for (Field field : fields(model.getClass()))
        {
            String key = field.getAnnotation(JsonableModel.JsonField.class).key();
            try
            {
                Object value = field.get(model);
                // Null fields are left out of the output, so a round trip through populateFromJSON
                // leaves them untouched.
                if (value != null)
                {
                    json.put(key, toJson(value));
                }
            }
            catch (JSONException | IllegalAccessException e)
            {
                throw new InvalidMappingException("Could not write key " + key + " of " + model.getClass().getSimpleName(), e);
            }
        }
        return json;
    }

    /**
     * Every value must be a JSON string, or something that getString can coerce to one; otherwise
     * the JSONException reaches the caller.
     */
    public static HashMap<String, String> parseStringHashFromJSON(JSONObject json) throws JSONException
    {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    /**
     * Items are appended to the collection passed in, so any entries it already holds stay. Each
     * item is converted by fromJson with the item class as its own generic type, so an item that
     * is itself a collection gets String elements.
     */
    public static <T, C extends Collection<T>> C parseCollectionFromJSONArray(JSONArray array, Class<T> type, C collection) throws InvalidMappingException
    {
        try
        {
            for (int i = 0; i < array.length(); i++)
            {
                collection.add(type.cast(fromJson(array.get(i), type, type, null)));
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Invalid array of " + type.getSimpleName(), e);
        }
        return collection;
    }

    public static <T, C extends Collection<T>> C parseCollectionFromJSON(JSONObject json, Class<T> type, String key, C collection) throws InvalidMappingException
    {
        JSONArray array = json.optJSONArray(key);
        // A missing key, or a value that is not an array, returns the collection unchanged rather
        // than failing.
        return array == null ? collection : parseCollectionFromJSONArray(array, type, collection);
    }

    public static JSONArray parseCollectionToJSONArray(Collection<?> collection) throws InvalidMappingException
    {
        try
        {
            // toJson sends every Collection to its array branch, which is why the result is cast
            // to JSONArray.
            return (JSONArray) toJson(collection);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Could not write collection", e);
        }
    }

    public static JSONObject parseCollectionToJSON(Collection<?> collection, String key) throws InvalidMappingException
    {
        try
        {
            return new JSONObject().put(key, parseCollectionToJSONArray(collection));
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Could not write collection " + key, e);
        }
    }

    private static List<Field> fields(Class<?> type)
    {
        List<Field> fields = new ArrayList<>();
        // Walks from the concrete class upward, so subclass fields come first. If two classes
        // share a key, reflectToJSON's later put from the superclass overwrites the subclass
        // value.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                if (field.isAnnotationPresent(JsonableModel.JsonField.class) && !Modifier.isStatic(field.getModifiers()))
                {
                    // Makes private fields readable and writable for the get and set calls above.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object toJson(Object value) throws JSONException, InvalidMappingException
    {
        if (value instanceof Jsonable)
        {
            return ((Jsonable) value).parseToJSON();
        }
        if (value instanceof Collection)
        {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value)
            {
                // Null items are written as JSONObject.NULL, so the array keeps every position.
                array.put(item == null ? JSONObject.NULL : toJson(item));
            }
            return array;
        }
        if (value instanceof Float || value instanceof Double)
        {
            // Float and Double values are both written as double.
            return ((Number) value).doubleValue();
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromJson(Object value, Class<?> type, Type genericType, Object current) throws JSONException, InvalidMappingException
    {
        if (type == String.class)
        {
            // Any JSON value is accepted as a string, so the number 5 becomes "5".
            return String.valueOf(value);
        }
        if (type == int.class || type == Integer.class)
        {
            // The value is truncated, not rounded: "3.9" goes through number() as 3.9 and
            // intValue() gives 3.
            return ((Number) number(value)).intValue();
        }
        if (type == long.class || type == Long.class)
        {
            return ((Number) number(value)).longValue();
        }
        if (type == float.class || type == Float.class)
        {
            return ((Number) number(value)).floatValue();
        }
        if (type == double.class || type == Double.class)
        {
            return ((Number) number(value)).doubleValue();
        }
        if (type == boolean.class || type == Boolean.class)
        {
            // Non-boolean values are parsed from their text: "TRUE" gives true, while 1 gives "1"
            // and so false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(String.valueOf(value));
        }
        if (Jsonable.class.isAssignableFrom(type))
        {
            // Needs the JSON value to be an object. A new model is made only when the field holds
            // none.
            Jsonable model = current != null ? (Jsonable) current : (Jsonable) newInstance(type);
            model.parseFromJSON((JSONObject) value);
            return model;
        }
        if (Collection.class.isAssignableFrom(type))
        {
            // The element class comes from the first type argument, so List<Integer> gives
            // Integer. A raw collection type falls back to String.
            Class<?> itemType = genericType instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0] : String.class;
            // Any Set type gets a HashSet and every other collection type gets an ArrayList.
            Collection collection = Set.class.isAssignableFrom(type) ? new HashSet<>() : new ArrayList<>();
            return parseCollectionFromJSONArray((JSONArray) value, (Class) itemType, collection);
        }
        throw new InvalidMappingException("Unsupported field type " + type.getName());
    }

    private static Object number(Object value)
    {
        // Numbers pass through unchanged, and anything else is parsed from its text, so "12"
        // becomes 12.0 before the caller narrows it.
        return value instanceof Number ? value : Double.valueOf(String.valueOf(value));
    }

    private static Object newInstance(Class<?> type) throws InvalidMappingException
    {
        try
        {
            // Only a no-argument constructor is used, made accessible so a private one also works.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new InvalidMappingException("No empty constructor for " + type.getName(), e);
        }
    }
}
