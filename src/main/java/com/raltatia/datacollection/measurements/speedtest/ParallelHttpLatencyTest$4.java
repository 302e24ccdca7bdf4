/*
 * Runnable that samples HTTP latency to one fixed storage URL and writes the results into the
 * parent test's shared result. It stops when the parent is stopped or when maxPingsPerStage
 * samples are taken. The parallelHttpLatencyTest field must be assigned before run, because run
 * dereferences it immediately.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.SystemClock;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

class ParallelHttpLatencyTest$4 implements Runnable {
  ParallelHttpLatencyTest parallelHttpLatencyTest;

  public void run() {

    this.parallelHttpLatencyTest.result.url = "http://storage.googleapis.com/osspeedtest/data.zip";
    try {
      long t0 = SystemClock.elapsedRealtime();
      URL u = new URL("http://storage.googleapis.com/osspeedtest/data.zip");
      InetAddress ad = InetAddress.getByName(u.getHost());
      this.parallelHttpLatencyTest.result.ip = ad.getHostAddress();
      this.parallelHttpLatencyTest.result.host = ad.getCanonicalHostName();
      long t1 = SystemClock.elapsedRealtime();
    } catch (UnknownHostException e) {
    } catch (MalformedURLException e) {
    }
    int i = 0;

    while ((!parallelHttpLatencyTest.stopped )&& i < parallelHttpLatencyTest.maxPingsPerStage) {
      int ping = HttpLatencyTest.measureHttpRtt("http://storage.googleapis.com/osspeedtest/data.zip");

      // Failed pings are added as -1 samples, and the pause is a fixed 50 ms rather than the
      // parent's pingWaitTime.
      this.parallelHttpLatencyTest.result.addSample(ping);
      this.parallelHttpLatencyTest.measurementResult.isValid = false;
      i++;
      
      try {
        Thread.sleep(50);

      } catch (InterruptedException e) {
      }
    }
  }
}
