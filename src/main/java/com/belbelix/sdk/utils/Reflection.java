/*
 * Reflection helpers that load classes by name, read and write public static fields, and build
 * instances through declared constructors. MethodBuilder collects parameter types and values in
 * order. Its execute then looks up a matching declared method on the target's class or any
 * superclass and invokes it, optionally forcing accessibility or using a static receiver. Apart
 * from classFound, lookup and invocation failures propagate to the caller.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Reflection {

    /**
     * Uses getDeclaredMethod at each level so non-public methods are found, climbing superclasses
     * until one declares the name with these exact parameter types; the nearest declaration wins.
     * A null start class, or running past the root, throws NoSuchMethodException with no message.
     */
    @NonNull
    private static Method getMethodInHierarchy(@Nullable Class<?> targetClass,
                                               @NonNull String methodName,
                                               @Nullable Class<?>... paramTypes)
            throws NoSuchMethodException {

        while (targetClass != null) {
            try {
                final Method method = targetClass.getDeclaredMethod(methodName, paramTypes);
                return method;
            } catch (NoSuchMethodException e) {
                targetClass = targetClass.getSuperclass();
            }
        }

        throw new NoSuchMethodException();
    }

    /**
     * Class.forName also initializes the class, so its static initializers run; only
     * ClassNotFoundException maps to false, and other errors propagate.
     */
    public static boolean classFound(@NonNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Reads a static field and returns it
     */
    @Nullable
    public static Object getStaticField(@NonNull String className, @NonNull String field) throws Exception {
        final Class<?> kClass = Class.forName(className);
        // getField only sees public fields, including inherited ones; the null receiver in get
        // works only for a static field.
        final Field declaredField = kClass.getField(field);
        declaredField.setAccessible(true);
        return declaredField.get(null);
    }

    @NonNull
    public static <T> T instantiateClassWithConstructor(@NonNull String className,
                                                        @NonNull Class<? extends T> parentClass,
                                                        @NonNull Class[] paramTypes,
                                                        @NonNull Object[] paramValues)
            throws ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            InstantiationException {

        // asSubclass throws ClassCastException when the named class is not a subtype of
        // parentClass. paramTypes must match a declared constructor exactly, and exceptions thrown
        // by the constructor arrive wrapped in InvocationTargetException.
        final Class<? extends T> kClass = Class.forName(className).asSubclass(parentClass);
        final Constructor<? extends T> constructor = kClass.getDeclaredConstructor(paramTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(paramValues);
    }

    @NonNull
    public static <T> T instantiateClassWithEmptyConstructor(@NonNull String className,
                                                             @NonNull Class<? extends T> baseClass)
            throws ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            InstantiationException,
            NullPointerException {

        final Class<? extends T> kClass = Class.forName(className).asSubclass(baseClass);
        // Needs a declared no-argument constructor; setAccessible lets a private one be used.
        final Constructor<? extends T> emptyConstructor = kClass.getDeclaredConstructor();
        emptyConstructor.setAccessible(true);
        return emptyConstructor.newInstance();
    }

    /**
     * Sets a static field to the specified value
     */
    public static void setStaticField(@NonNull String className, @NonNull String field, @NonNull Object value)
            throws Exception {
        final Class<?> kClass = Class.forName(className);
        final Field declaredField = kClass.getField(field);
        declaredField.setAccessible(true);
        // value must be assignable to the field's type, otherwise set throws
        // IllegalArgumentException.
        declaredField.set(null, value);
    }

    public static class MethodBuilder {

        @Nullable
        private final Object target;

        @NonNull
        private final String methodName;

        /**
         * Lookup class: the target's runtime class, or null for a null target until setStatic
         * supplies one.
         */
        @Nullable
        private Class<?> targetClass;

        @NonNull
        private final List<Class<?>> paramTypes;

        @NonNull
        private final List<Object> paramValues;

        private boolean accessible;
        private boolean isStatic;

        public MethodBuilder(@Nullable Object target, @NonNull String methodName) {
            this.target = target;
            this.methodName = methodName;
            this.paramTypes = new ArrayList<>();
            this.paramValues = new ArrayList<>();

            targetClass = target != null ? target.getClass() : null;
        }

        /**
         * Types and values go into parallel lists, so index i of each describes the same argument.
         * The given type, not the value's runtime class, drives lookup; e.g.
         * addParam(Object.class, "x") matches a method taking Object.
         */
        @NonNull
        public <T> MethodBuilder addParam(@NonNull Class<T> paramType, @Nullable T paramValue) {
            paramTypes.add(paramType);
            paramValues.add(paramValue);
            return this;
        }

        @NonNull
        public Object execute() throws Exception {
            Class<?>[] paramTypesArray = new Class<?>[paramTypes.size()];
            paramTypesArray = paramTypes.toArray(paramTypesArray);

            final Method method = Reflection.getMethodInHierarchy(targetClass, methodName, paramTypesArray);

            // Without setAccessible, invoking a non-public method throws IllegalAccessException.
            if (accessible) {
                method.setAccessible(true);
            }

            final Object[] pValues = paramValues.toArray();
            // Static calls pass a null receiver; an instance call with a null target throws
            // NullPointerException.
            if (isStatic) {
                return method.invoke(null, pValues);
            } else {
                return method.invoke(target, pValues);
            }
        }

        @NonNull
        public MethodBuilder setAccessible() {
            this.accessible = true;
            return this;
        }

        @NonNull
        public MethodBuilder setStatic(@Nullable Class<?> staticTarget) {
            // Replaces the lookup class, so the target's own class is ignored; a null staticTarget
            // makes execute throw NoSuchMethodException.
            isStatic = true;
            targetClass = staticTarget;
            return this;
        }
    }
}
