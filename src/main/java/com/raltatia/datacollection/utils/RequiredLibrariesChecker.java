/*
 * Tests for one Jackson class by name and reports whether it could be loaded.
 */
package com.raltatia.datacollection.utils;

/**
 * The uploads are written with Jackson, which the host app has to bundle.
 */
public class RequiredLibrariesChecker {

    public static boolean areRequiredLibrariesPresent() {
        try {
            // When the class is found, Class.forName also loads and initialises it.
            Class.forName("com.fasterxml.jackson.core.JsonFactory");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
