/*
 * Measures download throughput by pulling one randomly chosen download URL over several parallel
 * HTTP connections, and records the byte counts and elapsed time in the shared
 * SpeedMeasurementResult. start picks the server and arms a start-timeout. It then releases all
 * worker threads together through a CyclicBarrier and fills in server details on a helper thread.
 * The first worker whose counted read succeeds sets the start time and posts stopRunnable after
 * durationMs. Workers then add bytes to totalBytes and publish progress roughly every 30 ms. The
 * stop runnable, the start-timeout and the maxWaitTime check each end the run by setting the
 * shared finished flag, which every worker checks in its read loop.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.raltatia.datacollection.configurations.ConfigurationManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

class CdnDownloadTest extends GenericTest {
    private static final String TAG = CdnDownloadTest.class.getSimpleName();
    /**
     * Set by the stop and timeout runnables and read by the worker threads; volatile makes the
     * change visible to the read loops.
     */
    volatile boolean finished = false;
    /**
     * Set by the first worker whose counted read succeeds; the start-timeout treats a false value
     * as a failure to start. start replaces it with a fresh instance for each run.
     */
    AtomicBoolean started = new AtomicBoolean(false);
    private long totalBytes;
    private long startTime = 0L;
    private final Random random = new Random();
    /**
     * Cap on the recorded download time in ms; the constructor sets it to 1000 ms above
     * durationMs, e.g. 16000 for a 15000 ms test.
     */
    private long maxWaitTime = 11000L;
    private URL url;
    private AtomicBoolean connectStarted = new AtomicBoolean(false);
    /**
     * Reference point for dlTts, the time from the first connect attempt to the first counted
     * data.
     */
    private long connectStartTime = 0L;
    private String serverUrl;
    private final int threadCount;
    private final long durationMs;
    private long lastTime = 0L;
    private final ConfigurationManager configurationManager;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * test; stopRunnable and its removal run on that looper.
     */
    final Handler handler = new Handler();
    /**
     * Guarded by finished, so a second post from the maxWaitTime check does nothing once the run
     * has ended.
     */
    final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (!CdnDownloadTest.this.finished) {
                CdnDownloadTest.this.finished = true;
                CdnDownloadTest.this.measurementResult.addDlTime(SystemClock.elapsedRealtime() - CdnDownloadTest.this.startTime);
                CdnDownloadTest.this.measurementResult.addDlSize(CdnDownloadTest.this.totalBytes);
                // bytes per millisecond times 8 gives kbit/s
                CdnDownloadTest.this.measurementResult.dl_speed = 8L * CdnDownloadTest.this.measurementResult.dlSize / CdnDownloadTest.this.measurementResult.dlTime;
                notifyProgress();
                notifyFinished();
                if (CdnDownloadTest.this.handler != null) {
                    CdnDownloadTest.this.handler.removeCallbacks(this);
                }
            }
        }
    };

    CdnDownloadTest(long _duration, int nr_threads, ConfigurationManager configurationManager) {
        // Caps the run at 15 s; e.g. a 20000 ms request runs for 15000 ms and gets a maxWaitTime
        // of 16000.
        durationMs = Math.min(_duration, 15000L);
        threadCount = nr_threads;
        this.configurationManager = configurationManager;
        maxWaitTime = 1000L + durationMs;
    }

    /**
     * Synchronized because every worker thread adds to the same counter.
     */
    private synchronized void addBytes(int bytes) {
        totalBytes += bytes;
    }

    @Override
    final void start(SpeedMeasurementResult result2) {
        List<String> cdnServerList;
        String str;
        measurementResult = result2;
        List list = Arrays.asList(SpeedMeasurement.DOWNLOAD_URLS);
        // In threshold mode the candidates are the DOWNLOAD_URLS found in the earlier latency
        // results, kept by index next to their mean positive latency; otherwise any DOWNLOAD_URLS
        // entry is picked at random.
        if (configurationManager.getServerSelectionMethod() == ConfigurationManager.ServerSelectionMethod.MAX_LATENCY_THRESHOLD) {
            List list2 = new ArrayList();
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            Boolean.valueOf(measurementResult.latencyResults == null);
            // In this mode latencyResults must be set before start, because iterating it needs a
            // non-null list.
            Iterator it = measurementResult.latencyResults.iterator();
            while (it.hasNext()) {
                SpeedMeasurementResult.HttpLatencyTestResult rUMLatencyResult = (SpeedMeasurementResult.HttpLatencyTestResult) it.next();
                if (list.contains(rUMLatencyResult.url)) {
                    Float.valueOf(SpeedMeasurementResult.meanPositive(rUMLatencyResult.samples));
                    list2.add(rUMLatencyResult.url);
                    arrayList2.add(Float.valueOf(SpeedMeasurementResult.meanPositive(rUMLatencyResult.samples)));
                }
            }
            // keep only the servers whose latency is below the threshold for the current network
            for (int i = 0; i < list2.size(); i++) {
                // Example: with a threshold of 100, means of 40 and 0 keep only the first; a mean
                // of 0 or below never passes.
                if (((Float) arrayList2.get(i)).floatValue() > 0.0f && ((Float) arrayList2.get(i)).floatValue() < configurationManager.config.getMaxLatencyThreshold(SpeedMeasurement.ConnectionInfo.getNetworkType())) {
                    arrayList.add(list2.get(i));
                }
            }
            // Falls back to all matched servers when none is under the threshold; at least one
            // latency result must match a download URL, since nextInt(0) throws.
            List serverList = arrayList.size() == 0 ? list2 : arrayList;
            str = (String) serverList.get(this.random.nextInt(serverList.size()));
        } else {
            cdnServerList = list;
            str = (String) cdnServerList.get(this.random.nextInt(cdnServerList.size()));
        }
        serverUrl = str;
        // On a malformed URL, url keeps its earlier value; if that is null, each worker's
        // openConnection fails inside its catch, and the start-timeout then reports failure.
        try {
            this.url = new URL(serverUrl);
        } catch (MalformedURLException ignored) {
        }
        // Reset the shared run state before any worker is released.
        finished = false;
        started = new AtomicBoolean(false);
        startTime = 0L;
        totalBytes = 0L;
        measurementResult.ulThreads = threadCount;
        // Start-timeout: if no worker has counted data by the configured delay, the run is marked
        // finished, reported as failed, and any pending stop is cancelled.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                if (!CdnDownloadTest.this.started.get()) {
                    CdnDownloadTest.this.finished = true;
                    notifyFailed();
                    CdnDownloadTest.this.handler.removeCallbacks(stopRunnable);
                }
            }
        }, this.configurationManager.config.getDownloadStartTimeout());
        // One party per worker plus the calling thread; the caller's own await releases all
        // workers at once, so their connections start together.
        final CyclicBarrier barrier = new CyclicBarrier(threadCount + 1);
        for (int i2 = 0; i2 < threadCount; i2++) {
            new Thread(new Runnable() {
                public final void run() {
                    try {
                        barrier.await();
                        URLConnection openConnection = url.openConnection();
                        HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                        httpURLConnection.setConnectTimeout(2000);
                        httpURLConnection.setReadTimeout(1000);
                        openConnection.setRequestProperty("Accept-Encoding", "identity");
                        // Records connectStartTime on the first pass through here.
                        if (!CdnDownloadTest.this.connectStarted.get()) {
                            connectStartTime = SystemClock.elapsedRealtime();
                            CdnDownloadTest.this.connectStarted = new AtomicBoolean(true);
                        }
                        openConnection.connect();
                        InputStream inputStream = new BufferedInputStream(openConnection.getInputStream());
                        byte[] b = new byte[8192];
                        // the first chunk is read but not counted
                        inputStream.read(b);
                        while (true) {
                            int k = inputStream.read(b);
                            if (k == -1 || CdnDownloadTest.this.finished) {
                                break;
                            }
                            if (!CdnDownloadTest.this.finished) {
                                long _t = SystemClock.elapsedRealtime();
                                // getAndSet lets exactly one worker start the clock: it records
                                // dlTts and startTime, reports the start and schedules
                                // stopRunnable after durationMs; the bytes of its chunk are not
                                // added.
                                if (!CdnDownloadTest.this.started.getAndSet(true)) {
                                    long _ts = _t - CdnDownloadTest.this.connectStartTime;
                                    CdnDownloadTest.this.measurementResult.dlTts = _ts;
                                    CdnDownloadTest.this.startTime = _t;
                                    CdnDownloadTest.this.notifyStarted();
                                    CdnDownloadTest.this.handler.postDelayed(CdnDownloadTest.this.stopRunnable, CdnDownloadTest.this.durationMs);
                                } else {
                                    CdnDownloadTest.this.addBytes(k);
                                    // The shared lastTime gates progress across all workers to
                                    // about once per 30 ms.
                                    if (!CdnDownloadTest.this.finished && _t > getLastTime() + 30) {
                                        setLastTime(_t);
                                        CdnDownloadTest.this.measurementResult.addDlTime(_t - CdnDownloadTest.this.startTime);
                                        CdnDownloadTest.this.measurementResult.addDlSize(CdnDownloadTest.this.totalBytes);
                                        CdnDownloadTest.this.notifyProgress();
                                    }
                                }
                            }
                            // Ends early once the recorded time passes maxWaitTime, posting the
                            // stop to the main looper rather than running it on this worker
                            // thread.
                            if (CdnDownloadTest.this.measurementResult != null && CdnDownloadTest.this.measurementResult.dlTime > CdnDownloadTest.this.maxWaitTime) {
                                new Handler(Looper.getMainLooper()).post(CdnDownloadTest.this.stopRunnable);
                                break;
                            }
                        }
                        inputStream.close();
                        httpURLConnection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        }
        try {
            // Completes the barrier; start blocks here until all threadCount workers are waiting.
            barrier.await();
        } catch (InterruptedException | BrokenBarrierException ignored) {
        }
        // Fills in server details on a separate thread, so the DNS lookup below does not block the
        // thread that called start.
        new Thread(new Runnable() {
            public final void run() {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException ignored) {
                }
                CdnDownloadTest.this.measurementResult.dlUrl = serverUrl;
                CdnDownloadTest.this.measurementResult.retryCount = (int) durationMs;
                CdnDownloadTest.this.measurementResult.dlThreads = threadCount;
                try {
                    // Resolves the host for dlIp and dlHost; if resolution fails, both are left
                    // unchanged.
                    InetAddress byName = InetAddress.getByName(new URL(serverUrl).getHost());
                    CdnDownloadTest.this.measurementResult.dlIp = byName.getHostAddress();
                    CdnDownloadTest.this.measurementResult.dlHost = byName.getCanonicalHostName();
                } catch (UnknownHostException | MalformedURLException ignored) {
                }
            }
        }).start();
    }

    /**
     * Synchronized so the 30 ms progress gate sees the latest value written by any worker.
     */
    private synchronized long getLastTime() {
        return lastTime;
    }

    private synchronized long setLastTime(long lastTime) {
        this.lastTime = lastTime;
        return lastTime;
    }

}
