/*
 * Measures ICMP latency by running the system ping command once per sample through a shell.
 * pingHost parses the command's output into a PingSet, and the average time is added as a
 * download-side sample. start works like the HTTP test: a Handler timer judges success from the
 * mean of the positive download samples. Meanwhile a worker thread resolves the host and takes up
 * to 50 samples, 50 ms apart, until the timer sets stopped. pingHost is static and is also used by
 * the mixed test.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class IcmpLatencyTest extends GenericTest {

  private long delayMs;

  private boolean stopped;

  private static final String tag = IcmpLatencyTest.class.getSimpleName();

  private String url;

  public IcmpLatencyTest(String url, long delayMs) {
    this.url = url;
    this.delayMs = delayMs;
  }

  @Override final void start(SpeedMeasurementResult measurement) {
    measurementResult = measurement;
    stopped = false;
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        stopped = true;
        // A positive mean that rounds below 1 ms, for example 0.4, counts as a failure.
        if (Math.round(SpeedMeasurementResult.meanPositive(measurementResult.dlSamples)) < 1) {
          notifyFailed();
        } else {
          notifyFinished();
        }
      }
    }, delayMs);
    new Thread(new Runnable() {
      @Override public void run() {
        // Ping takes a host name, so the URL's host is pinged.
        String target = url;
        try {
          URL u = new URL(url);
          // If the URL is malformed, target stays the raw string and is pinged as given.
          target = u.getHost();
          // InetAddress.toString has the form "hostname/literal-address", so index 0 is the name
          // (empty if none is known) and index 1 is the IP.
          String[] host = InetAddress.getByName(u.getHost()).toString().split("/");
          measurementResult.ulTestUrl = host[1];
          measurementResult.dlProvider = host[0];
        } catch (UnknownHostException e) {
        } catch (MalformedURLException e) {
        }

        int i = 0;
        while (!stopped && i < 50) {
          PingSet pingResult = IcmpLatencyTest.pingHost(target);
          // A failed ping leaves avgTime at -1, which is added as a sample of -1.
          measurementResult.addDlSample((long) pingResult.avgTime);
          notifyProgress();
          i++;
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
          }
        }
      }
    }).start();
  }

  /**
   * Returns when it reads the first rtt line; if none appears it returns an unreachable PingSet
   * with avgTime -1. Any exception, including a parse failure, also yields an empty PingSet and
   * calls SpeedMeasurementResult.disable().
   */
  public static PingSet pingHost(String pingHost) {
    PingSet ps;
    try {
      Process reg =
          new ProcessBuilder("sh").redirectErrorStream(true).start();
      DataOutputStream os = new DataOutputStream(reg.getOutputStream());
      // Quote the host so the shell passes it to ping as one argument
      os.writeBytes("ping -c 1 -W 3 '" + String.valueOf(pingHost).replace("'", "'\\''") + "'\n");
      os.flush();
      os.writeBytes("exit\n");
      os.flush();
      BufferedReader input = new BufferedReader(new InputStreamReader(reg.getInputStream()));
      String line;
      String total = "";
      float packetLoss = -1;
      // redirectErrorStream merges stderr into this stream, so error text from ping is matched
      // here too.
      while ((line = input.readLine()) != null) {
        System.out.println(line);
        total = total + line;
        if (line.toLowerCase().contains("operation not permitted")) {
          ps = new PingSet();
          ps.reachable = false;
          return ps;
        } else if (line.toLowerCase().contains("unknown host")) {
          ps = new PingSet();
          ps.reachable = true;
          return ps;
        }
        if (line.contains("transmitted")) {
          // Example: "1 packets transmitted, 1 received, 0% packet loss" yields "0", stored as
          // 0.0, while "50%" would give 0.5.
          packetLoss = Float.parseFloat(extractBetween(line, "received, ", "% packet")) / 100;
        }
        if (line.contains("rtt")) {
          String pestring = line;
          float min, max, avg;
          String mdevSegment = "/mdev =";
          String unit = " ms";
          // Example: "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" leaves " 1.2/3.4/5.6/0.7";
          // parseFloat ignores the leading space.
          pestring = extractBetween(pestring, mdevSegment, unit);
          // Values are min/avg/max/mdev
          int slash = pestring.indexOf("/");
          min = Float.parseFloat(pestring.substring(0, slash));
          Float.valueOf(min);
          pestring = pestring.substring(slash + 1);
          slash = pestring.indexOf("/");
          avg = Float.parseFloat(pestring.substring(0, slash));
          Float.valueOf(avg);
          pestring = pestring.substring(slash + 1);
          slash = pestring.indexOf("/");
          max = Float.parseFloat(pestring.substring(0, slash));
          Float.valueOf(max);
          pestring.substring(slash + 1);
          // The stored range is max minus min, 5.6 - 1.2 = 4.4 in the example above, not the mdev
          // figure from the output.
          float mdev = max - min;
          ps = new PingSet(avg, mdev, packetLoss);
          return ps;
        }
      }
      ps = new PingSet();
      return ps;
    } catch (Exception e) {
      ps = new PingSet();
      SpeedMeasurementResult.disable();
      return ps;
    }
  }

  /**
   * Returns the text between the first extractFrom and the next extractTo. If extractTo is absent,
   * substring(0, -1) throws, and the catch in pingHost handles it.
   */
  private static String extractBetween(String pestring, String extractFrom, String extractTo) {
    pestring = pestring.substring(pestring.indexOf(extractFrom) + extractFrom.length(),
        pestring.length());
    pestring = pestring.substring(0, pestring.indexOf(extractTo));
    return pestring;
  }

  /**
   * reachable is true only when a PingSet is built from measured values; the no-argument
   * constructor leaves avgTime, range and packetLoss at -1.
   */
  static public class PingSet {

    public PingSet(float avg2, float mdev2, float pl) {
      reachable = true;
      range = mdev2;
      packetLoss = pl;
      avgTime = avg2;
    }

    boolean reachable = false;

    float avgTime = -1;

    private float range = -1;

    private float packetLoss = -1;

    public PingSet() {
    }
  }
}
