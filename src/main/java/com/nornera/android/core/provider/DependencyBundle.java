/*
 * Empty marker type for the bundles that DependencyProvider stores by key.
 */
package com.nornera.android.core.provider;

public interface DependencyBundle
{
}
