/*
 * A factory interface with two ways to build a location object: one from a ComponentHandler, one
 * from a ServiceManager.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.util.ConstructorFactory;
import com.nornera.android.location.ComponentHandler;
import com.nornera.android.location.ServiceManager;

/**
 * A factory registered in FactoryManager that makes a location component or service in place of
 * its own constructor.
 */
public interface ServiceFactory extends ConstructorFactory
{
    /**
     * Returns a plain Object. The caller casts it to the component type it expects.
     */
    Object create(Context context, ComponentHandler handler);

    Object create(Context context, ServiceManager manager);
}
