package com.raltatia.datacollection.utils;

/**
 * A column of a table: its name, the Java type of its values and the database version that added
 * it.
 */
public interface DbField {
    String getColumnName();

    Class getType();

    int getVersion();
}
