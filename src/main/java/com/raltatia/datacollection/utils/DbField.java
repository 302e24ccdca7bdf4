/*
 * Describes one table column so that DbUtils can turn its name, type and version into create and
 * alter statements.
 */
package com.raltatia.datacollection.utils;

/**
 * A column of a table: its name, the Java type of its values and the database version that added
 * it.
 */
public interface DbField {
    /**
     * By default the enum constant's name.
     */
    default String getColumnName() {
        // Works only when an enum implements the interface. Any other implementer gets a
        // ClassCastException unless it overrides this.
        return ((Enum<?>) this).name();
    }

    Class getType();

    /**
     * By default 3000000, the first version of the measurement databases.
     */
    default int getVersion() {
        return 3000000;
    }
}
