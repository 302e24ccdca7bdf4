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
     * Creating the first instance replaces the JVM default handler; the installed handler passes
     * uncaught exceptions to the previous default handler, or prints them when there was none.
     */
    private CrashCatcher()
    {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler panicPlan = new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t,
                                          Throwable e)
            {
                if (previous != null) {
                    previous.uncaughtException(t, e);
                } else {
                    System.err.print("Exception in thread \"" + t.getName() + "\" ");
                    e.printStackTrace();
                }
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(panicPlan);
    }
}
