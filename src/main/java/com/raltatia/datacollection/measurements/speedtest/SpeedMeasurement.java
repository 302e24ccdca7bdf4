/*
 * Runs a latency test, a download test and an upload test one after another and gathers their
 * figures into a SpeedMeasurementResult. perform queues the three tests and starts the first one
 * with a fresh result. Each test then reports back through the listener callbacks, which step the
 * State machine and hand the reported data to the next queued test. At each phase change,
 * recordSubTest stamps the sub-tests with a code derived from how the connection type and mobile
 * generation compare with those seen at the start. When the queue is empty the run is marked
 * complete and the finish and completion listeners are notified, unless the static stop flag has
 * cut the chain off.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.utils.NetworkTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedMeasurement extends AbstractFinishListenable
        implements GenericTest.TestListener, SingleMeasurement {

    private static final String tag = SpeedMeasurement.class.getSimpleName();

    /**
     * Static, so it is shared by every instance, and a stop halts the callbacks of all of them.
     */
    private static boolean stopped = false;

    static final String[] DOWNLOAD_URLS = {
            "http://cdn1.speedtest.example/data.zip",
            "http://cdn2.speedtest.example/data.zip",
            "http://cdn3.speedtest.example/data.zip"
    };

    private int downloadThreads;
    private int uploadThreads;

    private int speedsDownloadSize;
    private int defaultDownloadSize;
    private int speedsUploadSize;
    private int defaultUploadSize;

    private SpeedMeasurementResult result;
    private int startNetworkType;

    /**
     * next() depends on this ordinal order, so inserting or reordering constants changes every
     * transition in the callbacks.
     */
    public enum State {
        NOT_STARTED,
        PRE_TEST_RUNNING,
        PING_RUNNING,
        DL_PREPARING,
        DL_STARTED,
        DL_RUNNING,
        UL_PREPARING,
        UL_STARTED,
        UL_RUNNING,
        JUST_COMPLETED,
        ALREADY_COMPLETED;

        /**
         * Cached once, because values() builds a new array on each call.
         */
        private static State[] allStates = State.values();
        /* package */boolean flagged = false;

        // The last state is terminal: advancing from it stays there.
        final State next() {
            // For example, DL_RUNNING.next() is UL_PREPARING, while for the last constant min(11,
            // 10) keeps the index at 10.
            return allStates[Math.min(ordinal() + 1, allStates.length - 1)];
        }

        /**
         * The flags live on the shared enum constants, so they are common to all instances;
         * perform calls this so each run starts with none set.
         */
        public static void clearFlags() {
            for (State state : allStates) {
                state.flagged = false;
            }
        }
    }
    /**
     * Volatile because onAborted reads it without taking the lock that the other callbacks hold.
     */
    private volatile State state = State.NOT_STARTED;

    /**
     * This empty default is kept when the second constructor is given a null listener.
     */
    private TestUIListener uiListener = new TestUIListener() {
    };

    /**
     * Queue of tests not yet started. The head is removed as it starts, so the size is the number
     * of phases still to begin.
     */
    private ArrayList<GenericTest> tests = new ArrayList<>();
    /**
     * Copy-on-write, so complete() can iterate over it while other threads add or remove
     * listeners.
     */
    public List<TestCompletionListener> completionListeners = new CopyOnWriteArrayList<>();
    private ConfigurationManager configManager;

    public SpeedMeasurement() {
        this.configManager = ConfigurationManager.getInstance();
        applyConfiguration(configManager);
    }

    public SpeedMeasurement(ConfigurationManager configurationManager, TestUIListener testListener) {
        this.configManager = configurationManager;
        if (testListener != null) {
            this.uiListener = testListener;
        }

        applyConfiguration(configurationManager);
    }

    /**
     * The values are copied once, at construction. Later configuration changes do not reach this
     * instance, and perform picks which of the two sizes to use on each run.
     */
    private void applyConfiguration(ConfigurationManager configurationManager) {
        this.defaultDownloadSize = configurationManager.config.getDownloadSize();
        this.speedsDownloadSize = configurationManager.config.getSpeedsDownloadSize();
        this.defaultUploadSize = configurationManager.config.getUploadSize();
        this.speedsUploadSize = configurationManager.config.getSpeedsUploadSize();
        this.downloadThreads = configurationManager.config.getDownloadThreads();
        this.uploadThreads = configurationManager.config.getUploadThreads();
    }

    @Override
    public final synchronized void onResultAvailable(SpeedMeasurementResult data) {
        if (stopped) {
            return;
        }

        state = state.next();

        // The download result lands on DL_STARTED or DL_RUNNING depending on whether the download
        // test sent onStarted first, and both lead to the same upload step.
        if (state == State.DL_STARTED || state == State.DL_RUNNING) {
            // Skip straight on to the upload preparation
            state = State.UL_PREPARING;
        }
        // Reached when a result arrives after JUST_COMPLETED, so a late extra result neither
        // starts nor completes anything again.
        if (state == State.ALREADY_COMPLETED) {
            return;
        }

        State currentState = state;

        if (state == State.DL_PREPARING) {
            recordSubTest(SpeedMeasurementResult.SubTestType.LATENCY);
            recordSubTest(SpeedMeasurementResult.SubTestType.DOWNLOAD);
        } else if (state == State.UL_PREPARING) {
            recordSubTest(SpeedMeasurementResult.SubTestType.DOWNLOAD);
            recordSubTest(SpeedMeasurementResult.SubTestType.UPLOAD);
        }

        // The test is removed before it starts, so a callback that re-enters on the same thread
        // cannot start it a second time.
        if (tests.size() > 0) {
            tests.remove(0).start(data);
            updateUi();
        } else {
            if (state != State.ALREADY_COMPLETED) {
                state = State.JUST_COMPLETED;
            }
            // Upload was already stamped at UL_PREPARING; this stamps it again with the network as
            // it stands after the upload ran.
            recordSubTest(SpeedMeasurementResult.SubTestType.UPLOAD);

            updateUi();

            // Checked again because stop() takes no lock and can set the flag after the check at
            // the top.
            if (!stopped) {
                complete();
            }
        }
    }

    @Override
    public final synchronized void onStarted() {
        state = state.next();
        if (state == State.DL_PREPARING || state == State.UL_PREPARING) {
            state = state.next();
        }

        State currentState = state;
        updateUi();

        // The state stays at the one that was reported.
        currentState = state;
    }

    @Override
    public final void onAborted() {
        if (stopped) {
            reset();
        } else if (state != State.JUST_COMPLETED) {
            updateUi();
        }
    }

    @Override
    public final synchronized void onCompleted(SpeedMeasurementResult data) {
        State currentState = state;

        state.flagged = true;

        switch (state) {
            case PING_RUNNING:
                updateUi();
                complete();
                reset();
                break;
            default:
                updateUi();
                onResultAvailable(data);
        }
    }

    private void updateUi() {
        if (uiListener != null) {
            State currentState = state;
        }
    }

    /**
     * Pending callbacks then return early, and an abort resets its instance. The next perform on
     * any instance clears the flag for all of them.
     */
    public static void stop() {
        SpeedMeasurement.stopped = true;
    }

    /**
     * Leaves result in place, so getResult still returns whatever was gathered before the reset.
     */
    private void reset() {
        tests.clear();
        state = State.NOT_STARTED;
    }

    /**
     * The base class's finish listeners are told first, then each completion listener in list
     * order.
     */
    private void complete() {
        notifyFinished();

        for (TestCompletionListener l : completionListeners) {
            l.onTestComplete();
        }
    }

    @Override
    public final Saveable getResult() {
        return result;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        stopped = false;

        State currentState = state;

        State.clearFlags();
        state = State.NOT_STARTED;
        tests.clear();

        // The match is exact and case-sensitive, so "Speeds" or any other name uses the default
        // sizes.
        boolean speedsFlavor = instruction.name.equals("speeds");

        int downloadSize = speedsFlavor ? speedsDownloadSize : defaultDownloadSize;
        int uploadSize = speedsFlavor ? speedsUploadSize : defaultUploadSize;
        ParallelHttpLatencyTest pingTest = new ParallelHttpLatencyTest(
                configManager.getLatencyServers(), configManager.config.getLatencyTestTimeout(),
                configManager.config.getLatencyTestThreads(), configManager.config.getLatencyTestCount()
        );
        pingTest.setListener(this);
        tests.add(pingTest);

        CdnDownloadTest firstDownloadTest = new CdnDownloadTest(
                downloadSize, downloadThreads, configManager
        );
        firstDownloadTest.setListener(this);
        tests.add(firstDownloadTest);

        CdnUploadTest firstUploadTest = new CdnUploadTest(uploadSize,
                ConfigurationManager.getUploadTarget(),
                uploadThreads
        );
        firstUploadTest.setListener(this);
        tests.add(firstUploadTest);

        // Kept in a field because recordSubTest compares every later reading against it.
        startNetworkType = ConnectionInfo.getNetworkType();
        result = new SpeedMeasurementResult(
                ConnectionInfo.getActiveNetworkType(),
                startNetworkType
        );
        // Only the ping test starts here; the download and upload tests are started from the
        // callbacks as earlier tests report.
        tests.remove(0).start(result);
        state = State.PING_RUNNING;
    }

    @Override
    public final int getInterval() {
        // A fixed value that is not read from the configuration.
        return 20000;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.SPEED;
    }

    /**
     * Only two cases write anything: a changed active connection type, or an unchanged mobile
     * connection that started on 2G, 3G (including 3.5G) or 4G. An unchanged non-mobile
     * connection, or any other start generation, leaves the sub-test unstamped.
     */
    private void recordSubTest(SpeedMeasurementResult.SubTestType subTestType) {
        int activeNetworkType = ConnectionInfo.getActiveNetworkType();
        int newNetworkType = ConnectionInfo.getNetworkType();

        // connectionType is compared with the active connection type; the generation below is
        // derived from the network type recorded at the start.
        if (result.connectionType != activeNetworkType) {
            // connection type changed during the test: mark it as mixed
            result.setNetworkType(9, subTestType);

        } else if (activeNetworkType == ConnectivityManager.TYPE_MOBILE) {
            // if network type is mobile, we compare generations and determine result appropriately

            NetworkTypeUtils.Generation startGen =
                    NetworkTypeUtils.getGeneration(startNetworkType);
            NetworkTypeUtils.Generation currentGen =
                    NetworkTypeUtils.getGeneration(newNetworkType);

            // The mobile codes depend only on the pair of generations, not on the direction. For
            // example, starting on 4G and now being on 3G gives 6, the same as 3G to 4G, and a
            // current generation outside these three always gives 8.
            if (startGen == NetworkTypeUtils.Generation.TWO_G) {
                if (currentGen == NetworkTypeUtils.Generation.TWO_G) {
                    result.setNetworkType(2, subTestType);
                } else if (currentGen == NetworkTypeUtils.Generation.THREE_G || currentGen
                        == NetworkTypeUtils.Generation.THREE_POINT5_G) {
                    result.setNetworkType(5, subTestType);
                } else if (currentGen == NetworkTypeUtils.Generation.FOUR_G) {
                    result.setNetworkType(7, subTestType);
                } else {
                    result.setNetworkType(8, subTestType);
                }
            } else if (startGen == NetworkTypeUtils.Generation.THREE_G || startGen
                    == NetworkTypeUtils.Generation.THREE_POINT5_G) {
                if (currentGen == NetworkTypeUtils.Generation.TWO_G) {
                    result.setNetworkType(5, subTestType);
                } else if (currentGen == NetworkTypeUtils.Generation.THREE_G || currentGen
                        == NetworkTypeUtils.Generation.THREE_POINT5_G) {
                    result.setNetworkType(3, subTestType);
                } else if (currentGen == NetworkTypeUtils.Generation.FOUR_G) {
                    result.setNetworkType(6, subTestType);
                } else {
                    result.setNetworkType(8, subTestType);
                }
            } else if (startGen == NetworkTypeUtils.Generation.FOUR_G) {
                if (currentGen == NetworkTypeUtils.Generation.TWO_G) {
                    result.setNetworkType(7, subTestType);
                } else if (currentGen == NetworkTypeUtils.Generation.THREE_G || currentGen
                        == NetworkTypeUtils.Generation.THREE_POINT5_G) {
                    result.setNetworkType(6, subTestType);
                } else if (currentGen == NetworkTypeUtils.Generation.FOUR_G) {
                    result.setNetworkType(4, subTestType);
                } else {
                    result.setNetworkType(8, subTestType);
                }
            }
        }
    }

    /**
     * Fetches the two system services lazily from the SDK's application context and caches them in
     * static fields, so that context must be set before the first call.
     */
    static class ConnectionInfo {
        private static ConnectivityManager connectivityManager;
        private static TelephonyManager telephonyManager;

        private static void init() {
            if (telephonyManager == null) {
                // From API level N the manager is bound to the default data subscription, so
                // network types are read for the subscription that carries data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    telephonyManager = ((TelephonyManager) RaltaTiaNdcSdk
                            .applicationContext
                            .getSystemService(Context.TELEPHONY_SERVICE))
                            .createForSubscriptionId(SubscriptionManager
                                    .getDefaultDataSubscriptionId());
                } else {
                    telephonyManager = (TelephonyManager) RaltaTiaNdcSdk
                            .applicationContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                }
            }
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) RaltaTiaNdcSdk
                        .applicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        }

        static int getNetworkType() {
            init();
            return telephonyManager.getNetworkType();
        }

        /**
         * A result of -1 differs from result.connectionType whenever that holds a real type, so
         * recordSubTest then stamps 9.
         */
        static int getActiveNetworkType() {
            init();
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null ? info.getType() : -1; // -1 when there is no active network
        }
    }
}
