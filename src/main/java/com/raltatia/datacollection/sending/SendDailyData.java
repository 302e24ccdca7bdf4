/*
 * Builds and posts the once-a-day report on a new thread and returns at once, so the caller never
 * learns the outcome. The report is one object holding every SemiVariable saveable field, wrapped
 * in a reports array next to the installation block from SendSingleDb. The JSON is posted
 * uncompressed to the DAILY API URL with the client id and HMAC headers. The byte count, the
 * response code (or zero when no response arrived), the duration and a row count of one are saved
 * through a RowInserter tagged DAILY.
 */
package com.raltatia.datacollection.sending;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDailyData extends SendSingleDb {

    /**
     * Sends daily data.
     */
    public static void sendDaily() {

        // Created before the thread starts so the runnable can fill it in and save it at the end.
        final SendingDatabase.RowInserter inserter = new SendingDatabase.RowInserter();
        inserter.schedule = SendSingleDb.SendSchedule.DAILY;

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // fill the report
                JSONObject report = new JSONObject();
                for (SemiVariable.SaveableField field : SemiVariable.SaveableField.values()) {
                    try {
                        // A field that fails to be put is skipped, so the report holds whichever
                        // fields succeeded.
                        report.put(field.name(), SemiVariable.getFieldValue(field));
                    } catch (JSONException e) {
                    }
                }

                JSONArray reports = new JSONArray();
                reports.put(report);

                JSONObject request = new JSONObject();
                try {
                    request.put("installation", getInstallationJson());
                    request.put("reports", reports);
                } catch (JSONException ignored) {
                }

                // encode JSON
                byte[] bytesToSend = new byte[0];
                // If encoding fails, the body stays empty and an empty request is still posted.
                try {
                    bytesToSend = request.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException ignored) {
                }

                // send
                Request.Builder requestBuilder =
                        new Request.Builder()
                                .url(SendingConfig.getInstance().buildApiUrl(
                                        MeasurementManager.MeasurementClass.DAILY
                                ))
                                .addHeader("Accept", "*/*")
                                .addHeader("X-CLIENT-ID", ConfigurationManager.getInstance().getClientId())
                                .post(RequestBody.create(
                                        MediaType.parse("application/json; charset=utf-8"),
                                        bytesToSend
                                ));
                // The HMAC covers the exact body bytes, so it has to be computed after they are
                // final.
                addHmacHeader(bytesToSend, requestBuilder);

                Response response = null;

                // The size is recorded before sending, so it is saved even when the request fails.
                inserter.bytes = bytesToSend.length;

                final long beforeTime = System.currentTimeMillis();
                try {
                    // An IOException leaves response null, which is recorded below as a zero
                    // response code.
                    response = RaltaTiaNdcSdk.getHttpClient().newCall(requestBuilder.build()).execute();
                } catch (IOException ignored) {
                }

                if (response != null) {
                    int responseCode = response.code();
                    inserter.addResponseCode(responseCode);
                    // Only the status code is used; closing releases the connection without
                    // reading the body.
                    response.close();
                } else {
                    inserter.addZeroResponseCode();
                }

                // Covers the request and the closing of the response, but not the building of the
                // JSON.
                inserter.duration = System.currentTimeMillis() - beforeTime;
                inserter.time = System.currentTimeMillis();
                inserter.rows = 1;

                inserter.save();
            }
        })).start();
    }
}
