package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates a method that have some sort of restriction and
 * it implies that the tests can access (f.i. package access specifier, final, ...)
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AccessedByTests
{
}
