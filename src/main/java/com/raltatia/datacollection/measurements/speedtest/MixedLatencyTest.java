/*
 * Measures latency by interleaving HTTP round trips, stored as upload samples, with ICMP pings to
 * a separate host, stored as download samples, for up to 20 iterations. A Handler timer armed in
 * start stops the loop after delayMs and judges success from the HTTP latency alone.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.Handler;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class MixedLatencyTest extends GenericTest {
  private static final String tag = MixedLatencyTest.class.getSimpleName();
  private String httpUrl;
  private String icmpHost;
  private long delayMs;

  private volatile boolean stopped;

  public MixedLatencyTest(String httpUrl, String icmpHost, long delayMs) {
    this.httpUrl = httpUrl;
    this.icmpHost = icmpHost;
    this.delayMs = delayMs;
  }

  @Override final void start(final SpeedMeasurementResult measurement) {
    measurementResult = measurement;
    stopped = false;

    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        stopped = true;
        if (measurementResult.calculateHttpLatency() < 1) {
          notifyFailed();
        } else {
          notifyFinished();
        }
      }
    }, delayMs);

    new Thread(new Runnable() {
      @Override public void run() {
        try {
          URL u = new URL(httpUrl);
          // The HTTP host's address fills both test URLs, even though the ICMP samples go to
          // icmpHost.
          String[] host = InetAddress.getByName(u.getHost()).toString().split("/");
          measurementResult.dlTestUrl = host[1];
          measurementResult.ulTestUrl = host[1];
          measurementResult.dlProvider = host[0];
        } catch (UnknownHostException e) {
        } catch (MalformedURLException e) {
        }

        // Alternate between HTTP and ICMP samples
        int i = 0;
        // There is no pause between samples, and the 20-iteration cap gives at most 10 of each
        // kind, with even values of i taking the HTTP sample.
        while (!stopped && i < 20) {
          if (i % 2 == 0) {
            measurementResult.addUlSample(HttpLatencyTest.measureHttpRtt(httpUrl));
          } else {
            IcmpLatencyTest.PingSet pingSet = IcmpLatencyTest.pingHost(icmpHost);
            measurementResult.addDlSample((long) pingSet.avgTime);
          }
          notifyProgress();
          i++;
        }
      }
    }).start();
  }
}
