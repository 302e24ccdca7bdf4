package com.raltatia.datacollection.routines;

/**
 * Process-wide singleton whose only effect is installing a default uncaught-exception handler.
 */
public class CrashCatcher
{

    private static CrashCatcher instance;


    public static CrashCatcher getInstance()
    {
        if (instance == null) {
            instance = new CrashCatcher();
        }

        return instance;
    }


    /**
     * Creating the first instance replaces the JVM default handler; the installed handler has an
     * empty body, so uncaught exceptions reaching it are dropped.
     */
    private CrashCatcher()
    {
        Thread.UncaughtExceptionHandler panicPlan = new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t,
                                          Throwable e)
            {
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(panicPlan);
    }
}
