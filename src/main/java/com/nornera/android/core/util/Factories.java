/*
 * Groups the factory interfaces by constructor shape: no arguments, a Context, or a Context with
 * an uncaught exception handler. Each extends ConstructorFactory so an implementation can be
 * registered in FactoryManager and fetched back through its bounded getFactory.
 */
package com.nornera.android.core.util;

import android.content.Context;

public interface Factories
{

    /**
     * Constructor factory with an android Context.
     *
     * @param <T> the type of the class that will be created.
     */
    interface ContextConstructor<T> extends ConstructorFactory
    {

        T newInstance(Context context);

    }

    /**
     * Constructor Factory with an android context and an uncaught exception handler.
     *
     * @param <T> that type of the class that will be created.
     */
    interface ContextAndHandlerConstructor<T> extends ConstructorFactory
    {

        T newInstance(Context context, Thread.UncaughtExceptionHandler handler);

    }

    /**
     * Constructor Factory with no parameters.
     *
     * @param <T> that type of the class that will be created.
     */
    interface EmptyConstructor<T> extends ConstructorFactory
    {

        T newInstance();

    }

}
