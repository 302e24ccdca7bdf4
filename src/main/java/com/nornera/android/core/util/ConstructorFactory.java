package com.nornera.android.core.util;

/**
 * Marker interface for all Factories.
 */
public interface ConstructorFactory
{

}
