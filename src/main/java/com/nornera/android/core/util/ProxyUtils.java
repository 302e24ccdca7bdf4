package com.nornera.android.core.util;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * <p>
 * Utilities to deal with proxies.
 * </p>
 */
public class ProxyUtils
{

    public static final String SDK_NOT_INITIATED =
                "The SDK must be initiated before calling this method.";

    /**
     * <p>
     * Creates a proxy for passed interface.
     * </p>
     *
     * @param interfaze
     *            the interface
     * @param invocationHandler
     *            the {@link InvocationHandler}
     * @param <T> type of your interface
     * @return the proxy instance
     */
    public static <T> T getProxyInstance(Class<T> interfaze, InvocationHandler invocationHandler)
    {
        // The proxy implements only this interface and uses that interface's class loader.
        return (T) Proxy.newProxyInstance( interfaze.getClassLoader(), new Class<?>[]{interfaze}, invocationHandler);
    }

    /**
     *
     * @param interfaze
     *            the interface
     * @param logTag
     *              the tag log
     * @param errorReason
     *              the reason of the caused error
     * @param <T> type of your interface
     * @return the proxy instance
     */
    public static <T> T getProxyInstance(Class<T> interfaze, String logTag, String errorReason)
    {
        return getProxyInstance(interfaze, getEmptyInvocationHandler(logTag, errorReason));
    }

    /**
     * <p>
     *     Creates an empty {@link InvocationHandler}.
     * </p>
     * @param logTag
     *              tag to identify the object
     * @param reason
     *              the reason of the caused error
     * @return an empty {@link InvocationHandler} object
     */
    public static InvocationHandler getEmptyInvocationHandler(final String logTag, final String reason)
    {
        // Every call is logged with a stack trace and returns the zero value of a primitive return
        // type. Objects, char and void return null.
        return new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                Log.e(logTag, "Method call failed for method: " + method.getName() +
                        ". Reason: " + reason + " - Stacktrace: " +
                        Arrays.toString(Thread.currentThread().getStackTrace()));

                // For primitive types, Class.toString() gives the bare name, while object types
                // give "class …" or "interface …" and so fall to the default.
                switch (method.getReturnType().toString()){
                    case "boolean":
                        return false;
                    case "short":
                        return (short)0;
                    case "byte":
                        return (byte) 0;
                    case "long":
                        return 0L;
                    case "int":
                        return 0;
                    case "float":
                        return 0f;
                    case "double":
                        return 0d;
                    default:
                        return null;
                }
            }
        };
    }
}
