package com.nornera.android.core.util;

import java.util.HashMap;

/**
 * Static registry of factory objects keyed by canonical class name; addFactory, removeFactory and
 * the Class lookup all derive the same key, and reset empties the map.
 */
public class FactoryManager {

    private static HashMap<String, Object> factories = new HashMap<>();

    public static <T extends ConstructorFactory> T getFactory(Class<?> clazz)
    {
        return (T) factories.get(clazz.getCanonicalName());
    }

    public static <T extends ConstructorFactory> T getFactory(String tag)
    {
        // The tag must equal a registered canonical name. The cast is unchecked, so a wrong target
        // type fails with ClassCastException at the caller, and an unknown key returns null.
        return (T) factories.get(tag);
    }

    /**
     * Registers a factory for a given Class.
     *
     * @param clazz   that key of the factory. Use the canonical name of the class.
     * @param factory the factory instance itself.
     */
    public static void addFactory(Class<?> clazz, Object factory)
    {
        factories.put(clazz.getCanonicalName(), factory);
    }

    public static void reset()
    {
        factories.clear();
    }

    public static void removeFactory(Class<?> clazz)
    {
        factories.remove(clazz.getCanonicalName());
    }

}
