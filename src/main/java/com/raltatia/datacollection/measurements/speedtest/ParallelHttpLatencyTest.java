/*
 * Measures HTTP latency to several configured endpoints at once, using one pinging thread per
 * endpoint. Each thread writes into its own HttpLatencyTestResult, and the list of these results
 * is exposed through the measurement. A Handler timer finishes the test after durationMs. The last
 * endpoint thread to complete all its pings cancels that timer and posts the same finishing task
 * at once. Either way, finishing runs on the handler's thread and sets stopped, which ends any
 * loop still running.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.Handler;
import android.os.SystemClock;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.configurations.ConfigurationManager;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ParallelHttpLatencyTest extends GenericTest {

  private long durationMs;

  boolean stopped = false;

  Handler handler;

  Runnable timeoutTask;

  private List<ConfigurationManager.EndpointConfig> endpoints;

  int pendingCount;

  int maxPingsPerStage;

  final long pingWaitTime;

  SpeedMeasurementResult.HttpLatencyTestResult result = new SpeedMeasurementResult.HttpLatencyTestResult();

  private List<SpeedMeasurementResult.HttpLatencyTestResult> results = new ArrayList<>();

  final static String tag = ParallelHttpLatencyTest.class.getSimpleName();

  @Expose
  public interface OnHttpRttFinishedListener {
  }

  public ParallelHttpLatencyTest(List<ConfigurationManager.EndpointConfig> urls, long duration, int maxPingsPerStage,
      long pingWaitTime) {
    durationMs = duration;
    endpoints = urls;
    pendingCount = 0;
    this.maxPingsPerStage = maxPingsPerStage;
    this.pingWaitTime = pingWaitTime;
  }

  @Override final void start(SpeedMeasurementResult measurement) {
    measurementResult = measurement;
    measurementResult.cdnLatencyResult = result;
    // The same list object is assigned, so the endpoint results added below also appear in
    // latencyResults.
    measurementResult.latencyResults = results;
    notifyProgress();
    stopped = false;

    handler = new Handler();
    timeoutTask = new Runnable() {
      @Override public void run() {
        stopped = true;

        notifyFinished();
        return;
      }
    };
    handler.postDelayed(timeoutTask, durationMs);

    // With an empty endpoint list, pendingCount is 0, no threads start, and only the timer
    // finishes the test.
    pendingCount = endpoints.size();
    for (ConfigurationManager.EndpointConfig url : endpoints) {
      final String raw = url.url;
      final int maxPingsPerStage = this.maxPingsPerStage;
      final String name = url.name;

      final SpeedMeasurementResult.HttpLatencyTestResult endpointResult =
          new SpeedMeasurementResult.HttpLatencyTestResult();
      results.add(endpointResult);
      endpointResult.url = raw;
      endpointResult.name = name;
      Thread th;

      // The address is filled by a separate resolver thread, so pings may begin before ip and host
      // are recorded.
      th = new Thread(new Runnable() {
        @Override public void run() {
          try {
            long t0 = SystemClock.elapsedRealtime();
            URL u = new URL(raw);
            InetAddress ad = InetAddress.getByName(u.getHost());
            endpointResult.ip = ad.getHostAddress();
            endpointResult.host = ad.getCanonicalHostName();
            long t1 = SystemClock.elapsedRealtime();
          } catch (UnknownHostException e) {
          } catch (MalformedURLException e) {
          }
        }
      });
      th.start();

      th = new Thread(new Runnable() {
        @Override public void run() {
          int i = 0;
          try {
            Thread.sleep(30);
          } catch (InterruptedException e) {
          }

          while (!stopped && i < maxPingsPerStage) {
            int ping = HttpLatencyTest.measureHttpRtt(raw);

            // Failed pings are recorded as -1 samples.
            endpointResult.addSample(ping);
            
            measurementResult.isValid = false;
            i++;
            
            try {
              Thread.sleep(pingWaitTime);

            } catch (InterruptedException e) {
            }
          }
          // The last endpoint to finish all its pings ends the test early
          if (i == maxPingsPerStage && !stopped) {
            // An endpoint stopped before its last ping does not count down, and the timer then
            // finishes the test. Example: with 3 endpoints and maxPingsPerStage 10, the third
            // thread to reach i == 10 brings the count to 0.
            pendingCount--;
            if (pendingCount == 0) {
              // The delayed copy is removed before posting, so notifyFinished does not also run
              // when durationMs expires.
              handler.removeCallbacks(timeoutTask);
              handler.post(timeoutTask);
            }
          }
        }
      });
      th.start();
    }
  }

}
