/*
 * Finds the device's public IP address by asking an HTTP service through the SDK's shared client.
 * perform creates the result, tags it with the instruction's name and starts a worker thread that
 * fills in the address. getResult joins that thread when called off the main thread, then signals
 * finish. The worker also copies the address into the shared instance from
 * PublicIpMeasurementResult.getInstance().
 */
package com.raltatia.datacollection.measurements.base;

import android.os.Looper;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.util.InetAddressUtils;

public class PublicIpMeasurement extends AbstractFinishListenable implements SingleMeasurement {
    private static final String logTag = PublicIpMeasurement.class.getSimpleName();
    private PublicIpMeasurementResult result;
    /**
     * The worker started by the latest perform; getResult joins only this one, so a second perform
     * before getResult leaves the first thread unjoined.
     */
    private Thread worker;

    @Override
    public void perform(MeasurementInstruction instruction) {
        // A local final copy lets the anonymous Runnable write into this run's result even if a
        // later perform replaces the field.
        final PublicIpMeasurementResult runResult = new PublicIpMeasurementResult();
        runResult.name = instruction.name;
        result = runResult;
        // The request runs on its own thread and perform returns at once. getResult waits for
        // that thread before returning the result, except on the main thread.
        final Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String LOG_TAG = PublicIpMeasurement.logTag;

                // The format=txt query asks for the bare address as the response body, which is
                // checked below before use.
                Request httpRequest = new Request.Builder().url("https://api.ipify.org?format=txt")
                        .get()
                        .build();

                try {
                    Response httpResponse = RaltaTiaNdcSdk.getHttpClient().newCall(httpRequest).execute();
                    String ip = httpResponse.body().string();
                    // Any body that isn't a valid IPv4 or IPv6 literal, such as an error page,
                    // stores null instead.
                    runResult.ipAddress = isIpAddress(ip) ? ip : null;
                    // Updated only when the request completes without IOException; on a failure
                    // the shared instance keeps its previous address.
                    PublicIpMeasurementResult.getInstance().ipAddress = runResult.ipAddress;
                } catch (IOException ex) {
                    // the address stays unset
                }
            }
        });
        worker = requestThread;
        requestThread.start();
    }

    public static boolean isIpAddress(String ipAddress) {

        boolean ipv4 = false;
        boolean ipv6 = false;

        if (ipAddress == null) {
            ipv4 = false;
        } else {
            ipv4 = InetAddressUtils.isIPv4Address(ipAddress);
        }

        if (ipAddress == null) {
            ipv6 = false;
        } else {
            ipv6 = InetAddressUtils.isIPv6Address(ipAddress);
        }

        return (ipv4 || ipv6);
    }

    @Override
    public final Saveable getResult() {
        Thread t = worker;
        // The main thread is never blocked: there the result is returned as it stands.
        if (t != null && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                // join also makes the worker's write to ipAddress visible to this thread.
                t.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the result is then returned even if the worker
                // hasn't finished.
                Thread.currentThread().interrupt();
            }
        }
        notifyFinished();
        return result;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.PUBLIC_IP;
    }

    @Override
    public final int getInterval() {
        return 500;
    }
}
