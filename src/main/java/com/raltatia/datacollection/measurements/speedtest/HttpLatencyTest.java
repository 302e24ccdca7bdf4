/*
 * Measures HTTP round-trip latency by timing HEAD-request connects to a fixed URL and adding each
 * result to the shared SpeedMeasurementResult as an upload-side sample. start arms a one-shot
 * Handler timer and starts a worker thread. The worker resolves the host and then samples until
 * the timer sets stopped or 50 samples are taken. When the timer fires, the aggregated HTTP
 * latency chooses between notifyFailed and notifyFinished. measureHttpRtt is static and is shared
 * with the mixed and parallel latency tests.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.configurations.SdkConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public class HttpLatencyTest extends GenericTest {
  private static final String tag = GenericTest.class.getSimpleName();
  private static String targetUrl = "http://google.com";
  private long delayMs;

  private boolean stopped;

  private SdkConfiguration sdkConfiguration;

  @Expose
  public interface OnHttpRttFinishedListener {}

  public HttpLatencyTest(long delayMs) {
    this.delayMs = delayMs;
  }

  @Override
  final void start(final SpeedMeasurementResult mMeasurement) {
    measurementResult = mMeasurement;
    stopped = false;
    sdkConfiguration = new SdkConfiguration();

    // The no-argument Handler binds to the calling thread's Looper, so start must run on a thread
    // that has one. The verdict runs there after delayMs, however many samples were taken.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        stopped = true;
        // An aggregate below 1 ms, such as when every sample failed with -1, counts as a failed
        // test.
        if (measurementResult.calculateHttpLatency() < 1) {
          notifyFailed();
        } else {
          notifyFinished();
        }
      }
    }, delayMs);
    Thread th = new Thread(new Runnable() {
      @Override public void run() {

        int i = 0;
        try {
          URL u = new URL(targetUrl);
          // Resolution failures are swallowed, leaving ulTestUrl and ulProvider unchanged, and
          // sampling goes ahead anyway.
          InetAddress ad = InetAddress.getByName(u.getHost());
          measurementResult.ulTestUrl = ad.getHostAddress();
          measurementResult.ulProvider = ad.getCanonicalHostName();
        } catch (UnknownHostException e) {
        } catch (MalformedURLException e) {
        }
          // Each iteration can block for the connect and read timeouts plus the configured ping
          // interval, so the timer may fire before 50 samples are taken.
          while (!stopped && i < 50) {
            measurementResult.addUlSample(HttpLatencyTest.measureHttpRtt(targetUrl));
            notifyProgress();
            i++;
            try {
              Thread.sleep(sdkConfiguration.getPingInterval());
            } catch (InterruptedException e) {
            }
          }

      }
    });
    th.start();
  }

  /**
   * Returns the milliseconds that connect() took, or -1 on any I/O failure or on a status outside
   * 2xx and 3xx.
   */
  static int measureHttpRtt(String targetUrl) {
    int rtt = -1;
    long t0 = -1;
    HttpURLConnection urlConnection = null;
    try {
      URL url = new URL(targetUrl);
      if (targetUrl.startsWith("https")) {
        urlConnection = (HttpsURLConnection) url.openConnection();
      } else {
        urlConnection = (HttpURLConnection) url.openConnection();
      }
      urlConnection.setRequestProperty("User-Agent", "Android Application:");
      urlConnection.setRequestMethod("HEAD");
      urlConnection.setRequestProperty("Connection", "close");
      urlConnection.setConnectTimeout(ConfigurationManager.getInstance().config.getConnectTimeout());
      urlConnection.setReadTimeout(1000);
      // Only connect() is timed; the response code is read after t1, so the server's response time
      // is not included.
      t0 = SystemClock.elapsedRealtime();
      urlConnection.connect();
      long t1 = SystemClock.elapsedRealtime();
      rtt = (int) (t1 - t0);
      // Only 2xx and 3xx responses count as a successful round trip
      try {
        // Example: 404 / 100 = 4, so the sample becomes -1; 301 / 100 = 3 keeps the measured time.
        if (urlConnection.getResponseCode() / 100 != 2 && urlConnection.getResponseCode() / 100
            != 3) {
          rtt = -1;
        }
      } catch (IOException e) {
      }
      urlConnection.disconnect();
    } catch (SocketTimeoutException e) {
      rtt = -1;
    } catch (MalformedURLException e) {
      rtt = -1;
    } catch (IOException e) {
      rtt = -1;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return rtt;
  }

  @Expose public static class GetHttpRttTask extends AsyncTask {
    private Handler handler;

    private Runnable timeoutTask;

    long rttMs;

    volatile boolean running;

    public GetHttpRttTask(Handler handler, Runnable timeoutTask) {
      this.handler = handler;
      this.timeoutTask = timeoutTask;
    }

    @Override protected Object doInBackground(Object[] args) {
      running = true;
      // The timeout is armed before blocking on the measurement, so timeoutTask runs on the given
      // handler if the request takes longer than 1500 ms.
      handler.postDelayed(timeoutTask, 1500);
      rttMs = HttpLatencyTest.measureHttpRtt(targetUrl);
      return null;
    }

    @Override protected void onPostExecute(Object result) {
      // Cancels the pending timeout once the measurement returns, so timeoutTask runs only for
      // requests that took longer than 1500 ms.
      stopTimer();
    }

    protected final void stopTimer() {
      running = false;
      handler.removeCallbacks(timeoutTask);
    }
  }
}
