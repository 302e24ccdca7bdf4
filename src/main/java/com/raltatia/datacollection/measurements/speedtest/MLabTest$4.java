/*
 * Resolves the MLab server host and records its address and name in the measurement's download
 * fields, its upload fields or both, depending on requestedTests.
 */
package com.raltatia.datacollection.measurements.speedtest;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

class MLabTest$4 implements Runnable {
  final MLabTest this$0;

  MLabTest$4(MLabTest test) {
    this.this$0 = test;
  }

  public void run() {
    String[] hostParts = { "", "" };
    try {
      // If resolution fails, hostParts stays {"", ""}, so the IP fields receive an empty string.
      hostParts = InetAddress.getByName(new URL("http://" + this.this$0.serverHost + ":7123").getHost()).toString().split("/");
    } catch (UnknownHostException e) {
      String logTag = MLabTest.tag;
    } catch (MalformedURLException e) {
      String logTag = MLabTest.tag;
    }
    // A requestedTests value of 6 matches both this branch and the upload branch below, so both
    // sides are filled.
    if ((this.this$0.requestedTests == 4) || (this.this$0.requestedTests == 6)) {
      this.this$0.measurementResult.dlIp = hostParts[1];
      this.this$0.measurementResult.dlHost = this.this$0.serverHost;
      this.this$0.measurementResult.dlThreads = 1;
      this.this$0.measurementResult.retryCount = 10000;
    }
    if ((this.this$0.requestedTests == 2) || (this.this$0.requestedTests == 6)) {
      this.this$0.measurementResult.ulIp = hostParts[1];
      this.this$0.measurementResult.ulHost = this.this$0.serverHost;
      this.this$0.measurementResult.ulThreads = 1;
      this.this$0.measurementResult.sampleCount = 10000;
    }
  }
}
