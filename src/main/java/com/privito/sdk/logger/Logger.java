package com.privito.sdk.logger;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.privito.sdk.banner.RemoteLoggerSettings;
import com.privito.sdk.mraid.internal.MRAIDLog;
import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.vast.util.VASTLog;

/**
 * This class is the front for the loggers used by the SDK:<br>
 * - local core logger;<br>
 * - optional remote logger which output goes to a remote server.<br>
 * MRAID and VAST logging is routed through this class as well.
 * @see RemoteLogger
 * @see #applyRemoteSettings(RemoteLoggerSettings)
 */
public class Logger {

    /**
     * Created once in the static initializer and never replaced; every public logging method
     * writes to it unconditionally, so it must be non-null before any logging call.
     */
    @NonNull
    private static final CoreLogger coreLogger;
    /**
     * Listener handed to every remote logger built here, so log events from the remote logger go
     * nowhere instead of needing a null check.
     */
    @NonNull
    private static final LogEventListener noOpSink;
    /**
     * Null until applyRemoteSettings is called and again after releaseRemoteLogger; each logging
     * method checks it before forwarding, so a message is only sent remotely while one is set.
     */
    @Nullable
    private static RemoteLogger remoteLogger;

    static {
        remoteLogger = null;
        noOpSink = new LogEventListener() {
            @Override
            public void onLogEvent(@NonNull LogEvent logEvent) {
                // no-op
            }
        };
        // The core logger is assigned before the MRAID and VAST loggers are installed, so any
        // message they route back here already has a local destination.
        coreLogger = new DefaultCoreLogger();
        // MRAID messages are forwarded to the static methods of this class, so they reach both the
        // core logger and the remote logger, if one is set.
        MRAIDLog.setLogger(new MRAIDLog.Logger() {
            @Override
            public void verbose(@NonNull String message) {
                Logger.verbose(message);
            }

            @Override
            public void debug(@NonNull String message) {
                Logger.debug(message);
            }

            @Override
            public void info(@NonNull String message) {
                Logger.info(message);
            }

            @Override
            public void warn(@NonNull String message) {
                Logger.warn(message);
            }

            @Override
            public void error(@NonNull String message) {
                Logger.error(message);
            }

            @Override
            public void error(@NonNull String message, @Nullable Throwable tr) {
                Logger.error(message, tr);
            }
        });

        // VAST messages are routed the same way as MRAID ones, through the same level methods.
        VASTLog.setLogger(new VASTLog.Logger() {
            @Override
            public void verbose(@NonNull String message) {
                Logger.verbose(message);
            }

            @Override
            public void debug(@NonNull String message) {
                Logger.debug(message);
            }

            @Override
            public void info(@NonNull String message) {
                Logger.info(message);
            }

            @Override
            public void warn(@NonNull String message) {
                Logger.warn(message);
            }

            @Override
            public void error(@NonNull String message) {
                Logger.error(message);
            }

            @Override
            public void error(@NonNull String message, @Nullable Throwable tr) {
                Logger.error(message, tr);
            }
        });
    }

    /**
     * Sends a message to the remote logger only, if one is set.
     * The core logger does not receive it.
     * @param logLine a message
     * @param extras optional extra parameters
     */
    public static void wtf(@NonNull String logLine, @Nullable String... extras) {
        // There is no core logger call here, so with no remote logger set the message is dropped
        // entirely.
        if (remoteLogger != null) {
            remoteLogger.wtf(logLine, extras);
        }
    }

    /**
     * Logs a message for general tracing.
     * @param logLine a message
     * @param extras optional extra parameters
     */
    @Keep
    public static void verbose(@NonNull String logLine, @Nullable String... extras) {
        coreLogger.verbose(logLine, extras);
        if (remoteLogger != null) {
            remoteLogger.verbose(logLine, extras);
        }
    }

    /**
     * Logs a message for debugging purposes.
     * @param logLine a message
     * @param extras optional extra parameters
     * @see #debug(String, Throwable)
     */
    @Keep
    public static void debug(@NonNull String logLine, @Nullable String... extras) {
        coreLogger.debug(logLine, extras);
        if (remoteLogger != null) {
            remoteLogger.debug(logLine, extras);
        }
    }

    /**
     * Logs a message which is related to some exception for debugging purposes.
     * The stack trace of the throwable is passed as an "exception" extra.
     * @param logLine a message
     * @param tr a throwable
     */
    @Keep
    public static void debug(@NonNull String logLine, @NonNull Throwable tr) {
        // The stack trace is flattened to a string and sent as the value of an "exception" extra,
        // because the extras are strings and this overload has no throwable parameter downstream.
        coreLogger.debug(logLine, "exception", Log.getStackTraceString(tr));
        if (remoteLogger != null) {
            remoteLogger.debug(logLine, "exception", Log.getStackTraceString(tr));
        }
    }

    /**
     * Logs a message which describes common program behavior.
     * @param logLine a message
     * @param extras optional extra parameters
     */
    @Keep
    public static void info(@NonNull String logLine, @Nullable String... extras) {
        coreLogger.info(logLine, extras);
        if (remoteLogger != null) {
            remoteLogger.info(logLine, extras);
        }
    }

    /**
     * Logs a message which describes not common (suspicious) program behavior.
     * @see #error(String)
     * @param logLine a message
     * @param extras optional extra parameters
     */
    @Keep
    public static void warn(@NonNull String logLine, @Nullable String... extras) {
        coreLogger.warn(logLine, extras);
        if (remoteLogger != null) {
            remoteLogger.warn(logLine, extras);
        }
    }

    /**
     * Logs a message which describes error or unsuccessful result of some program flow.
     * @param logLine a message
     */
    @Keep
    public static void error(@NonNull String logLine) {
        // The null throwable selects the three-argument overload with no extras, so a plain error
        // reaches both loggers the same way as one with a cause.
        error(logLine, null);
    }

    /**
     * Logs a message which describes error or unsuccessful result of some program flow,
     * optionally with the throwable that caused it.
     * @param logLine a message
     * @param tr a throwable
     * @param extras optional extra parameters
     */
    @Keep
    public static void error(@NonNull String logLine, @Nullable Throwable tr, @Nullable String... extras) {
        coreLogger.error(logLine, tr, extras);
        if (remoteLogger != null) {
            remoteLogger.error(logLine, tr, extras);
        }
    }

    /**
     * Returns whether debug logging enabled or not.
     * @return a flag, whether the core logger level is {@link LogLevel#DEBUG}
     * @see #setDebugMode(boolean)
     */
    @Keep
    public static boolean isDebugMode() {
        // Only the DEBUG level counts as debug mode; any other level the core logger is set to
        // reports false.
        return coreLogger.getLevel() == LogLevel.DEBUG;
    }

    /**
     * Enables or disables debug logging.
     * When disabled, the core logger level is set to {@link LogLevel#ERROR}.
     * @param debugMode flag specifying, whether debug logging should be enabled or not
     * @see #isDebugMode()
     */
    @Keep
    public static void setDebugMode(boolean debugMode) {
        if (debugMode) {
            coreLogger.setLevel(LogLevel.DEBUG);
        } else {
            // Disabling debug mode sets ERROR, not the previous level, so a later
            // setDebugMode(true) followed by setDebugMode(false) always ends at ERROR.
            coreLogger.setLevel(LogLevel.ERROR);
        }
    }

    /**
     * Applies a new settings for a remote logger.
     * If remote logger is not yet created, a new instance is got from
     * {@link #createRemoteLogger(RemoteLoggerSettings)} and started.
     * If remote logger exists, its settings will be updated.
     * @param settings  remote logger settings
     * @see #releaseRemoteLogger()
     */
    public static void applyRemoteSettings(@NonNull RemoteLoggerSettings settings) {
        // The first call creates and starts a logger; later calls only push new settings to the
        // running instance and never restart it.
        if (remoteLogger == null) {
            remoteLogger = createRemoteLogger(settings);
            remoteLogger.start();
        } else {
            remoteLogger.applySettings(settings);
        }
    }

    /**
     * Stops the current remote logger if it exists and releases it.
     * @see #applyRemoteSettings(RemoteLoggerSettings)
     */
    public static void releaseRemoteLogger() {
        if (remoteLogger != null) {
            // The logger is stopped before the reference is cleared, so a later
            // applyRemoteSettings starts a fresh instance instead of reusing a stopped one.
            remoteLogger.stop();
            remoteLogger = null;
        }
    }

    @NonNull
    private static RemoteLogger createRemoteLogger(@NonNull RemoteLoggerSettings settings) {
        // The endpoint is read once here; a later applyRemoteSettings on the running logger does
        // not rebuild this sender.
        final LogSender client = new LogSender(new HttpClient(), settings.endpoint);
        // The queue is created with a capacity argument of 100 and shared with the scheduler,
        // which drains it through the sender.
        final LogQueue queue = new LogQueue(100);
        final LogScheduler scheduler = new LogScheduler(queue, client);
        return new RemoteLogger.Builder(settings)
                .setListener(noOpSink)
                .setScheduler(scheduler)
                .build();
    }

}
