/*
 * Measures upload throughput by streaming random bytes as a multipart POST body over several
 * parallel connections to serverUrl. The bytes written and the bytes the device transmitted are
 * recorded in the shared SpeedMeasurementResult. When SpeedtestUtils reports traffic-stats
 * support, a separate monitor thread samples the device's transmitted-byte counter and owns the
 * clock and progress reports. Otherwise the first worker write starts the clock, and workers grow
 * their write buffer as the measured speed rises. All workers, plus the monitor when present, are
 * released together by a CyclicBarrier that the calling thread completes. stopRunnable, posted
 * durationMs after the clock starts, and the start-timeout each end the run by setting the shared
 * finished flag.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.raltatia.datacollection.configurations.ConfigurationManager;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

class CdnUploadTest extends GenericTest {

    static final String TAG = CdnUploadTest.class.getSimpleName();
    /**
     * Multipart boundary; CRLF ends every header and part line, as the multipart format requires.
     */
    private final String boundary = "-----------------------******";
    private final String newline = "\r\n";
    /**
     * Written by the stop and timeout runnables and read by every worker loop and by the monitor
     * loop.
     */
    volatile boolean finished = false;
    /**
     * started_t is set by the traffic monitor and started_plain by the first worker write; the
     * start-timeout checks whichever one matches the monitoring mode.
     */
    AtomicBoolean started_t = new AtomicBoolean(false);
    AtomicBoolean started_plain = new AtomicBoolean(false);
    String serverUrl = "http://upload-server.example";
    /**
     * Bytes handed to the connection streams; uploadedBytes holds the sum of the device counter
     * deltas instead.
     */
    long sentBytes;
    long lastUpdateTime = 0L;
    /**
     * Recomputed by the constructor as durationMs + 1000.
     */
    long timeoutMs = 11000L;
    /**
     * Rebuilt by each start call, because its party count depends on the thread count and on
     * whether the monitor runs.
     */
    CyclicBarrier barrier;
    AtomicBoolean connectionStarted = new AtomicBoolean(false);
    long connectTime = 0L;
    long lastWriteTime;
    private long uploadedBytes;
    /**
     * null until the first isTsSupported call; after that, the cached answer.
     */
    private Boolean tsSupported = null;
    private long startTime;
    private long durationMs;
    Handler handler = new Handler();
    private int threadCount;
    /**
     * Records both the OS-counted total and the buffer-counted total, so either monitor type has
     * final figures; finished makes it run only once per run.
     */
    Runnable stopRunnable = new Runnable() {
        public final void run() {
            if (!finished) {
                finished = true;
                measurementResult.addUlTime(SystemClock.elapsedRealtime() - startTime);
                measurementResult.addUlOsSize(uploadedBytes);
                measurementResult.addUlBufferTime(SystemClock.elapsedRealtime() - CdnUploadTest.this.startTime);
                measurementResult.addUlBufferSize(sentBytes);
                notifyProgress();
                notifyFinished();
                if (CdnUploadTest.this.handler != null) {
                    CdnUploadTest.this.handler.removeCallbacks(stopRunnable);
                }
            }
        }
    };

    CdnUploadTest(long _duration, String server, int nr_threads) {
        durationMs = Math.min(_duration, 15000L);
        serverUrl = server;
        timeoutMs = 1000L + durationMs;
        threadCount = nr_threads;
        if (!server.startsWith("http://")) {
            serverUrl = "http://" + server;
        }
    }

    /**
     * Synchronized accumulators because several threads add to these counters at once.
     */
    private synchronized void addUploadedBytes(long u) {
        uploadedBytes += u;
    }

    final synchronized void addSentBytes(long u) {
        sentBytes += u;
    }

    /**
     * Computes the answer once and reuses it, since the write loop checks it on every iteration.
     */
    final boolean isTsSupported() {
        if (tsSupported == null) {
            tsSupported = SpeedtestUtils.isTsSupported();
            new StringBuilder("TS supported: ").append(tsSupported);
        }
        return tsSupported;
    }

    @Override
    final void start(SpeedMeasurementResult result2) {
        measurementResult = result2;
        // The monitor type follows traffic-stats support: OS_TRAFFIC when the device counter can
        // be read, otherwise the bytes written to the buffer.
        measurementResult.monitorType = isTsSupported() ? SpeedMeasurementResult.MonitorType.OS_TRAFFIC : SpeedMeasurementResult.MonitorType.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
        finished = false;
        started_t = new AtomicBoolean(false);
        started_plain = new AtomicBoolean(false);
        startTime = 0L;
        sentBytes = 0L;
        uploadedBytes = 0L;
        // Start-timeout: if the mode's start flag is still false after the configured delay, the
        // run is marked finished, reported as failed, and any pending stop is cancelled.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                if (!(isTsSupported() ? started_t.get() : started_plain.get())) {
                    finished = true;
                    notifyFailed();
                    handler.removeCallbacks(stopRunnable);
                }
            }
        }, ConfigurationManager.getInstance().config.getUploadStartTimeout());
        // one extra party for the traffic monitor thread when traffic stats are available
        int nrThreads = isTsSupported() ? 1 : 0;
        // 52428800 bytes (50 MiB) is used only to size the declared Content-Length; the write loop
        // stops on finished, not on this length.
        int MAX_UPLOAD_LENGTH = 52428800;
        // Example: 4 workers with traffic stats give 1 + 4 + 1 = 6 parties, counting the monitor
        // and the calling thread.
        barrier = new CyclicBarrier(nrThreads + (threadCount + 1));
        for (int i2 = 0; i2 < threadCount; i2++) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    int bufferLength;
                    try {
                        barrier.await();
                        StringBuilder postBuilder = new StringBuilder();
                        // A random number names the upload, so each worker posts under its own
                        // file name and key.
                        int i3 = new Random().nextInt(500000);
                        String file = "ul" + i3 + ".jpg";
                        String contentType = "image/jpeg";
                        String key = "images/" + i3 + ".jpg";
                        Map<String, String> formData = new HashMap<String, String>();
                        formData.put("Content-Type", contentType);
                        formData.put("Filename", file);
                        formData.put("key", key);
                        formData.put("x-amz-acl", "public-read");
                        formData.put("success_action_status", "201");
                        // Each form field becomes its own part: a boundary line, a
                        // Content-Disposition header, a blank line and the value; HashMap
                        // iteration order decides the order of the parts.
                        for (String s : formData.keySet()) {
                            String value = formData.get(s);
                            postBuilder
                                    .append("--")
                                    .append(boundary)
                                    .append(newline)
                                    .append("Content-Disposition: form-data; name=\"").append(s).append("\"").append(newline)
                                    .append(newline)
                                    .append(value)
                                    .append(newline);
                        }
                        // The file part's headers end with a blank line, so the random bytes
                        // written next become the file content.
                        postBuilder
                                .append("--")
                                .append(boundary)
                                .append(newline)
                                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file).append("\"").append(newline)
                                .append("Content-Type: ").append(contentType).append(newline)
                                .append(newline);
                        String postString = postBuilder.toString();
                        int postLen = postString.length();
                        // Declared length = form preamble + closing boundary line +
                        // MAX_UPLOAD_LENGTH; the preamble is ASCII, so its char count matches the
                        // bytes written.
                        long totalPostLen = postLen + (newline + "--" + boundary + "--" + newline).length() + (long) MAX_UPLOAD_LENGTH;
                        HttpURLConnection httpURLConnection2 = (HttpURLConnection) new URL(serverUrl).openConnection();
                        httpURLConnection2.setConnectTimeout(2000);
                        httpURLConnection2.setReadTimeout(1000);
                        // Chunked streaming sends the body as it is written, instead of buffering
                        // the whole request in memory before sending it.
                        httpURLConnection2.setChunkedStreamingMode(1024);
                        httpURLConnection2.setRequestMethod("POST");
                        httpURLConnection2.setDoOutput(true);
                        httpURLConnection2.setRequestProperty("Accept", "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
                        httpURLConnection2.setRequestProperty("Accept-Encoding", "identity");
                        httpURLConnection2.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*; q=0.7");
                        httpURLConnection2.setRequestProperty("Connection", "close");
                        httpURLConnection2.setRequestProperty("Keep-Alive", "300");
                        httpURLConnection2.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                        httpURLConnection2.setRequestProperty("Content-Length", String.valueOf(totalPostLen));
                        // Only the first worker to reach this point records connectTime, the
                        // reference point for ulTts.
                        if (!connectionStarted.getAndSet(true)) {
                            connectTime = SystemClock.elapsedRealtime();
                        }
                        OutputStream outputStream = httpURLConnection2.getOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                        dataOutputStream.write(postString.getBytes());

                        // With traffic stats the buffer is fixed at 1 MiB; otherwise it starts at
                        // 1 KiB and grows in the loop below.
                        if (isTsSupported()) {
                            bufferLength = 1048576;
                        } else {
                            bufferLength = 1024;
                        }
                        byte[] buffer = new byte[bufferLength];
                        Random random = new Random();
                        random.nextBytes(buffer);
                        while (!finished) {
                            dataOutputStream.write(buffer, 0, bufferLength);
                            addSentBytes(bufferLength);
                            long writeTime = SystemClock.elapsedRealtime();
                            // The first write of the run records ulTts; in plain mode it also sets
                            // startTime and arms the stop timer, since no monitor thread does
                            // that.
                            if (!started_plain.getAndSet(true) && !finished) {
                                long ts = writeTime - connectTime;
                                measurementResult.ulTts = ts;
                                lastWriteTime = writeTime;
                                if (!isTsSupported()) {
                                    startTime = writeTime;
                                    scheduleTimeout();
                                }
                            } else if (writeTime - lastUpdateTime > 30 && !finished) {
                                lastUpdateTime = SystemClock.elapsedRealtime();
                                measurementResult.addUlBufferTime(writeTime - lastWriteTime);
                                measurementResult.addUlBufferSize(sentBytes);
                                // Progress is reported from here only in plain mode; with traffic
                                // stats the monitor thread reports it.
                                if (measurementResult.ulBufferTime >= 1
                                        && !isTsSupported()) {
                                    notifyProgress();
                                }
                            }

                            // grow the write buffer as the measured speed rises
                            if (!isTsSupported()) {
                                long s;
                                if (SpeedMeasurementResult.MonitorType.OS_TRAFFIC == measurementResult.monitorType) {
                                    s = measurementResult.calculateUlOsSpeed();
                                } else {
                                    s = measurementResult.calculateUlBufferSpeed();
                                }
                                int nextSize;
                                // The size only grows: e.g. s = 300 with a 16 KiB buffer selects
                                // 128 KiB through the 250 tier, while s = 300 with 256 KiB already
                                // matches no tier and keeps its size.
                                if (s > 10000l) {
                                    nextSize = 1048576;
                                } else if ((s > 1000l) && (bufferLength < 524288)) {
                                    nextSize = 524288;
                                } else if ((s > 500l) && (bufferLength < 262144)) {
                                    nextSize = 262144;
                                } else if ((s > 250l) && (bufferLength < 131072)) {
                                    nextSize = 131072;
                                } else if ((s > 125l) && (bufferLength < 65536)) {
                                    nextSize = 65536;
                                } else if ((s > 50l) && (bufferLength < 32768)) {
                                    nextSize = 32768;
                                } else if ((s > 10l) && (bufferLength < 16384)) {
                                    nextSize = 16384;
                                } else if ((s > 1l) && (bufferLength < 8192)) {
                                    nextSize = 8192;
                                } else {
                                    nextSize = bufferLength;
                                }
                                // Allocates and fills a new random buffer only when the size
                                // changes.
                                if (bufferLength != nextSize) {
                                    buffer = new byte[nextSize];
                                    random.nextBytes(buffer);
                                }
                                bufferLength = nextSize;
                            }

                            if (measurementResult != null && measurementResult.dlTime > timeoutMs) {
                                new Handler(Looper.getMainLooper()).post(stopRunnable);
                                break;
                            }


                        }

                        dataOutputStream.close();
                        httpURLConnection2.disconnect();
                    } catch (Exception e) {
                    }
                }
            };
            new Thread(runnable).start();
        }

        // The monitor is one of the barrier's parties, so it must be started whenever the barrier
        // counts it, or the barrier would never release.
        if (isTsSupported()) {
            new Thread(trafficMonitorRunnable).start();
        }
        try {
            // The calling thread is the last party; start blocks here until all the others are
            // waiting.
            barrier.await();
        } catch (InterruptedException | BrokenBarrierException ignored) {
        }

        // Fills in the server details on a separate thread, so the DNS lookup does not block the
        // thread that called start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException ignored) {
                }
                measurementResult.ulUrl = serverUrl;
                measurementResult.ulThreads = threadCount;
                measurementResult.sampleCount = (int) durationMs;
                try {
                    // Resolves the host for ulIp and ulHost; if resolution fails, both are left
                    // unchanged.
                    InetAddress byName = InetAddress.getByName(new URL(serverUrl).getHost());
                    measurementResult.ulIp = byName.getHostAddress();
                    measurementResult.ulHost = byName.getCanonicalHostName();
                } catch (UnknownHostException | MalformedURLException ignored) {
                }
            }
        }).start();
    }

    // samples the device's transmitted bytes every 30 ms while the upload runs
    private Runnable trafficMonitorRunnable = new Runnable() {
        public final void run() {

            try {
                // Waits on the barrier, so the baseline counter reading is taken just as the
                // workers are released.
                barrier.await();
                long lastTxBytes = SpeedtestUtils.getTotalTxBytes();
                long lastTrafficUpdate = 0L;

                while (!finished) {
                    long sampleTime = SystemClock.elapsedRealtime();
                    long txbytes;
                    // Spins continuously but samples only when more than 30 ms have passed since
                    // the last sample; with lastTrafficUpdate at 0, the first pass samples at
                    // once.
                    if (sampleTime > 30 + lastTrafficUpdate) {
                        txbytes = SpeedtestUtils.getTotalTxBytes();
                        long txdiff = txbytes - lastTxBytes;
                        addUploadedBytes(txdiff);

                        final long t_ = SystemClock.elapsedRealtime();

                        // The first sample starts the clock and arms the stop timer; its delta is
                        // counted in uploadedBytes but is not reported as progress.
                        boolean started = !started_t.getAndSet(true) && !finished;
                        if (started) {
                            startTime = t_;
                            scheduleTimeout();
                        }
                        if (!started) {
                            lastUpdateTime = SystemClock.elapsedRealtime();
                            // Later samples report the time since startTime and the running
                            // OS-counted total.
                            measurementResult.addUlTime(t_ - startTime);
                            measurementResult.addUlOsSize(uploadedBytes);
                            if (measurementResult.ulTime >= 1) {
                                notifyProgress();
                            }
                        }
                    } else {
                        // Keeps the previous sample's time and counter, so the next delta covers
                        // the whole interval since that sample.
                        sampleTime = lastTrafficUpdate;
                        txbytes = lastTxBytes;
                    }
                    lastTxBytes = txbytes;
                    lastTrafficUpdate = sampleTime;
                }
            } catch (InterruptedException ignored) {
            } catch (BrokenBarrierException ignored) {
            }
        }
    };

    /**
     * Reports the start and arms stopRunnable after durationMs; it is called once per run, by
     * whichever path owns the clock in the current mode.
     */
    final void scheduleTimeout() {
        notifyStarted();
        handler.postDelayed(stopRunnable, durationMs);
    }

}
