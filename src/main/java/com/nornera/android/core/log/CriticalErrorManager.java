/*
 * Collects errors raised inside the SDK and queues them as JSON-ready maps for upload. The
 * constructor wires SQLite-backed storage, a requestor that shares one static ErrorHandlerManager,
 * and a JSON processor into a DataController. notifyError logs the error at once, then on
 * background threads checks the module and environment, builds a field map, and hands it to the
 * controller. start must run before periodic transmission is switched on: its delayed task enables
 * the interval and deletes the "NorneRaCriticalError" database when the ERROR_UPLOAD module is
 * valid. Extra parameters added at any time are merged into every later error log.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.time.TimeProvider;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CriticalErrorManager implements ErrorNotifier, Thread.UncaughtExceptionHandler {

  /**
   * Resolves to "NorneRa:CriticalErrorManager". It is also the name passed to delayedTask.start.
   */
  private static final String logTag = Logger.makeTag(CriticalErrorManager.class);

  /**
   * The 'Z' is literal text, so the timestamp is only correct if the formatter uses UTC, which the
   * static block sets.
   */
  private static final DateFormat dateFormat =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

  static {
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Static, so every instance and its requestor share one manager. This class registers no
   * handlers on it.
   */
  @AccessedByTests
  private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

  /**
   * Replaced on each start call. The previous task is invalidated first.
   */
  @AccessedByTests
  private SaltedDelayedTask delayedTask;

  @AccessedByTests
  private DataController dataController;

  /**
   * Merged last into each error log, so a key such as "tag" added here overrides the built field
   * of the same name.
   */
  private final Map<String, Serializable> extraParams;

  private TimeProvider timeProvider;

  public CriticalErrorManager(@NonNull Context context, DataControllerConfig config,
                              TimeProvider timeProvider) {
    // Set before anything else because later steps call AppContext.get for the package name,
    // device ids and the database path.
    AppContext.set(context);

    this.timeProvider = timeProvider;

    // Initialize
    extraParams = new HashMap<>();

    // This instance is handed to the SQLite helper as well as to the controller builder.
    LazyCloseSQLiteOpenHelper sqLiteOpenHelper = new LazyCloseSQLiteOpenHelper(context,
        config.getDatabaseName(), null, config.getDatabaseVersion(),
        this);

    // Row and file-size limits come from the config; the timeProvider also drives the "sdt"
    // timestamps.
    DatabaseStorage storage = new DatabaseStorage(sqLiteOpenHelper,
        config.getMaxDatabaseRows(), config.getMaxFileSize(), timeProvider);

    // Responses to error uploads go through the shared errorHandlerManager.
    DataRequestor requestor = new DataRequestor(context,
        errorHandlerManager);

    JSONProcessor processor = new JSONProcessor();

    this.dataController = new DataController.Builder()
        .setContext(context)
        .setDataControllerConfig(config)
        .setStorage(storage)
        .setProcessor(processor)
        .setRequestor(requestor)
        .setUncaughtExceptionHandler(this)
        .build();
  }

  /**
   * Synchronized so concurrent starts replace delayedTask one at a time. The outer catch means
   * starting never throws into the caller.
   */
  @Override
  public synchronized void start() {

    try {
      if (delayedTask != null) {
        // Invalidating the old task keeps a restart from leaving two tasks that both enable
        // transmission.
        delayedTask.invalidate();
      }

      delayedTask = new SaltedDelayedTask() {
        @Override
        protected void runDelayed() {
          try {
            // If ERROR_UPLOAD is not valid when the delay ends, transmission stays off and the
            // database is kept.
            if (Environment.CoreModulesManager.ERROR_UPLOAD.isValid()) {
              dataController.enableTransmissionsInterval(true);
              // Deletes the database named "NorneRaCriticalError" once uploading is enabled.
              deleteCriticalErrorDatabase();
            }
          } catch (Throwable throwable) {
            // Do nothing. Prevent Exception thrown by the Critical Error Manager to cause crashes.
          }
        }

        @Override
        protected void onError(Throwable throwable) {
          // Do nothing. Prevent Exception thrown by the Critical Error Manager to cause crashes.
        }
      };

      delayedTask.start(logTag);

    } catch (Throwable throwable) {
      // Do nothing. Prevent Exception thrown by the Critical Error Manager to cause crashes.
    }
  }

  @VisibleForTesting
  void deleteCriticalErrorDatabase() {
    if (AppContext.get().getDatabasePath("NorneRaCriticalError").exists()) {
      AppContext.get().deleteDatabase("NorneRaCriticalError");
    }
  }

  /**
   * Acts only after start has created a task. Because delayedTask is not cleared, a second stop
   * repeats both calls.
   */
  @Override
  public void stop() {
    if (delayedTask != null) {
      dataController.enableTransmissionsInterval(false);
      delayedTask.invalidate();
    }
  }

  /**
   * A repeated key replaces the earlier value.
   */
  public void addExtraParam(String key, Serializable value) {
    extraParams.put(key, value);
  }

  /**
   * Both overloads send immediately with no listener. The three-argument form always treats the
   * error as critical.
   */
  @Override
  public void notifyError(String tag, Throwable throwable, Module module, boolean critical) {
    dispatchError(tag, throwable, module, true, critical, null);
  }

  @Override
  public void notifyError(String tag, Throwable throwable, Module module) {
    dispatchError(tag, throwable, module, true, true, null);
  }

  /**
   * Logging happens on the caller's thread, while checks and insertion run later. Any failure
   * reaches requestListener when one is given and is otherwise silent.
   */
  @VisibleForTesting
  void dispatchError(final String tag, final Throwable throwable, final Module module,
                     final boolean sendImmediately, final boolean critical,
                     @Nullable final RequestListener<byte[]> requestListener) {
    Logger.logCritical(tag, throwable);

    ThreadPool.executeInBackground(new Runnable() {
      @Override
      public void run() {
        if (module.isValid()) {
          try {
            if (critical) {
              // Marked invalid before insertion, so a critical error disables its module even when
              // insertion fails or is skipped. Later errors for that module then end in "Invalid
              // module".
              module.setInvalid();
            }

            // Outside production nothing is stored; only the listener hears a failure.
            if (Environment.isProductionEnvironment()) {
              insertCriticalError(tag, throwable, module, sendImmediately, critical,
                  requestListener);
            } else if (requestListener != null) {
              requestListener.onRequestFailed(
                  new NorneRaException("Environment state may be Production."));
            }
          } catch (Throwable throwable) {
            // Prevent Exception thrown by the Critical Error Manager to cause crashes.
            if (requestListener != null) {
              requestListener.onRequestFailed(
                  new NorneRaException("Notify error has failed", throwable));
            }
          }
        } else {
          if (requestListener != null) {
            requestListener.onRequestFailed(new NorneRaException("Invalid module"));
          }
        }
      }
    });
  }

  /**
   * Runs a second hop through ThreadPool.execute and checks ERROR_UPLOAD again at that point. The
   * module may have been invalidated between scheduling and running.
   */
  private void insertCriticalError(final String tag, final Throwable throwable,
                                   final Module module, final boolean sendImmediately,
                                   final boolean critical,
                                   @Nullable final RequestListener<byte[]> requestListener) {
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          if (Environment.CoreModulesManager.ERROR_UPLOAD.isValid()) {

            Map<String, Serializable> errorLog =
                buildErrorLog(tag, module, NorneRaException.getFormattedMessage(throwable),
                    getStackTraceString(throwable));

            dataController.addEvent(0, errorLog, sendImmediately, requestListener);

          } else if (requestListener != null) {
            requestListener.onRequestFailed(new NorneRaException("Invalid ERROR_UPLOAD module"));
          }
        } catch (Throwable throwable) {
          // Prevent Exception thrown by the Critical Error Manager to cause crashes.
          if (requestListener != null) {
            requestListener.onRequestFailed(
                new NorneRaException("Critical Error insertion has failed", throwable));
          }
        }
      }
    });
  }

  /**
   * Order matters because later puts win: fixed fields first, then device info, then extraParams.
   */
  private Map<String, Serializable> buildErrorLog(String tag, Module module, String errorMessage,
                                                  String stacktrace) {
    Map<String, Serializable> map = new HashMap<>();

    // Type
    map.put("type", "sdk_error_log");

    // Common fields
    map.put("app_package_name", AppContext.get().getPackageName());
    // Hard-coded version constant, sent unchanged with every log.
    map.put("sdk_code_version", 30310);

    Date date = new Date(timeProvider.currentTimeMillis());
    String sdt;
    // SimpleDateFormat keeps mutable state and this instance is static and shared, so each format
    // call holds its lock.
    synchronized (dateFormat) {
      sdt = dateFormat.format(date);
    }
    map.put("sdt", sdt);
    // Spaces and tabs become underscores, so "Net fail\tA" is stored as "Net_fail_A".
    map.put("tag", tag.replace(' ', '_').replace('\t', '_'));
    map.put("error_msg", errorMessage);
    map.put("stacktrace", stacktrace);
    // String.valueOf uses the module's toString as the stored value.
    map.put("module", String.valueOf(module));
    map.put("sender_name", "Android-API");

    addDeviceInfo(map);

    // Extra params
    map.putAll(extraParams);
    return map;
  }

  /**
   * Adds fixed OS and device fields; the id fields come from Device lookups on the app context.
   */
  private void addDeviceInfo(Map<String, Serializable> map) {
    map.put("os", "android");
    map.put("os_version", String.valueOf(Device.ANDROID_VERSION_CODE));
    map.put("device_model", Device.MODEL);
    map.put("device_manufacturer", Device.MANUFACTURER);
    map.put("mad_id", Device.getAdOrDeviceId(AppContext.get()));
    map.put("google_aid", Device.getGoogleAdvertisingId(AppContext.get()));
    map.put("ilm_id", Device.getDeviceId(AppContext.get()));
  }

  private static String getStackTraceString(Throwable throwable) {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    // printStackTrace writes the full trace, including "Caused by" sections, into the in-memory
    // writer.
    throwable.printStackTrace(printWriter);
    String stackTraceString = stringWriter.toString();

    return stackTraceString;
  }

  // UncaughtExceptionHandler implementation
  @Override
  public void uncaughtException(Thread thread, Throwable ex) {

    if (Environment.CoreModulesManager.ERROR_UPLOAD.isValidAndInvalidate()) {
    }
  }

  /**
   * Returns null when the key was never added.
   */
  public Serializable getExtraParamValue(String key) {
    return extraParams.get(key);
  }
}
