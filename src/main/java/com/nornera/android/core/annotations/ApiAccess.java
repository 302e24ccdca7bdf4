package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Denotes that the methods and params annotated with this annotation are supposed to be accessed by the SDK user. And any modifications can be breaking changes.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ApiAccess
{
}
