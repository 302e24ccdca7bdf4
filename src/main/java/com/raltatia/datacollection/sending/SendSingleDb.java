/*
 * Uploads one measurement table in batches, blocking the calling thread. Each pass reads the
 * measurement's cursor, may export it, streams the installation block and the rows as
 * gzip-compressed JSON, posts that with an HMAC header, and records the result through a
 * RowInserter. Rows are deleted only after a non-5xx response. The static consecutiveFailures
 * counter is reset at the start of each call, and the loop stops after ten passes or two failures
 * in a row. addHmacHeader and getInstallationJson are also used by SendDailyData, and
 * SendSingleDbTask runs sendInBatches from an AsyncTask.
 */
package com.raltatia.datacollection.sending;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.raltatia.datacollection.CollectionRoutines;
import com.raltatia.datacollection.CollectionRoutinesService;
import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.invariable.InstallReferrer;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.utils.DbExporter;
import com.raltatia.datacollection.utils.DbUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A single database uploader.
 */
public class SendSingleDb {

    static final String TAG = SendSingleDb.class.getSimpleName();

    // Number of consecutive failed delivery attempts
    private static int consecutiveFailures = 0;

    /**
     * ONLY ACCESSIBLE WITHIN PACKAGE
     * Sends a single measurement in batches blocking.
     *
     */
    static void sendInBatches(
            final MeasurementManager.MeasurementClass measurementClass,
            final HasDbTable measurement,
            final MeasurementDb database,
            final SendSchedule schedule) {
        // With the collection speed set to NONE nothing is sent and every row stays in the table.
        if (Installation.getCollectionSpeed() == CollectionRoutinesService.CollectionSpeed.NONE.value) {
            return;
        }

        // The lock covers only the table preparation; the batch loop below runs without it.
        synchronized (database) {
            DbUtils.prepareTable(database, measurement.getTableName());
        }

        consecutiveFailures = 0;

        // Starting at -1 lets the pre-increment make the first pass index 0, giving passes 0
        // through 9.
        int batchIndex = -1;
        final int maxBatches = 10;
        final int maxConsecutiveFailures = 2;
        while (++batchIndex < maxBatches && consecutiveFailures < maxConsecutiveFailures) {

            SendingDatabase.RowInserter inserter = new SendingDatabase.RowInserter();
            inserter.schedule = schedule;
            inserter.time = System.currentTimeMillis();
            inserter.tableName = measurement.getTableName();


            // get the next batch of rows from the database
            Cursor cursor = measurement.getCursor();
            cursor.moveToFirst();
            int rowsCount = cursor.getCount();

            // The first pass sends any non-empty cursor, but a later pass stops on fewer than 10
            // rows. For example, if pass 1 finds 7 rows, it breaks and leaves them for a later
            // call.
            if (rowsCount == 0 || (batchIndex > 0 && rowsCount < 10)) {
                cursor.close();
                break;
            }

            // Export is considered only for CORE and CORE_X_SPEED. On API 23 and up it also needs
            // the external storage write permission; otherwise it depends on
            // isDataCollectionEnabled.
            boolean dataCollectionEnabled = measurementClass == MeasurementManager.MeasurementClass.CORE
                    || measurementClass == MeasurementManager.MeasurementClass.CORE_X_SPEED;
            if (dataCollectionEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M // Check permissions on API 23+
                        && RaltaTiaNdcSdk.applicationContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    dataCollectionEnabled = false;
                } else dataCollectionEnabled = CollectionRoutines.isDataCollectionEnabled();
            }
            if (dataCollectionEnabled) {
                DbExporter dbExporter = new DbExporter(RaltaTiaNdcSdk.applicationContext, measurement.getTableName());
                try {
                    // A failed export is ignored and the upload goes ahead.
                    dbExporter.export(cursor);
                } catch (IOException e) {
                }
            }

            // Convert the selected data to JSON
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // JSON is streamed through gzip into memory, which is why the request carries
                // Content-Encoding gzip.
                GZIPOutputStream gzipOs = new GZIPOutputStream(out); // use default 512 bytes buffer size

                JsonGenerator jsonGenerator = (new JsonFactory()).createGenerator(gzipOs);

                jsonGenerator.writeStartObject();

                writeInstallation(jsonGenerator);

                // The inserter is passed in here, and deleteRange below uses the id range it holds
                // afterwards.
                DatabaseToJson.write(jsonGenerator, cursor, inserter, database);

                jsonGenerator.writeEndObject();
                // Closing the generator also closes the gzip stream by default, which writes the
                // gzip trailer; reading the bytes before this would give an incomplete body.
                jsonGenerator.close();

                byte[] bytes = out.toByteArray();

                // INIT REQUEST
                String sendURL = SendingConfig.getInstance().buildApiUrl(measurementClass);

                Request.Builder requestBuilder =
                        new Request.Builder()
                                .url(sendURL)
                                .header("Content-Encoding", "gzip")
                                .header("Accept", "*/*")
                                .addHeader("X-CLIENT-ID", ConfigurationManager.getInstance().getClientId())
                                .post(RequestBody.create(
                                        MediaType.parse("application/json; charset=utf-8"),
                                        bytes
                                ));
                // The HMAC is taken over the compressed bytes, exactly as they are sent.
                addHmacHeader(bytes, requestBuilder);

                inserter.bytes = bytes.length;
                Response response;

                final long beforeTimeMillis = System.currentTimeMillis();
                // Blocks until the server responds; an IOException jumps to the catch, which
                // counts a failure, records a zero code and keeps the rows.
                response = RaltaTiaNdcSdk.getHttpClient().newCall(requestBuilder.build()).execute();

                int responseCode = response.code();
                inserter.rowsArray.add(rowsCount);
                response.close();
                inserter.addResponseCode(responseCode);

                /*
                 * Anything but a 5xx response counts as delivered
                 */
                if (responseCode / 100 != 5 && database != null && measurement != null) {
                    // Any code whose hundreds digit isn't 5 deletes the batch: 200 and 400 both
                    // delete, while 503 keeps the rows and counts a failure.
                    measurement.deleteRange((int) inserter.minId, (int) inserter.maxId);
                    consecutiveFailures = 0;
                } else {
                    // Two such results in a row end the loop through the while condition.
                    consecutiveFailures++;
                }

                inserter.duration = System.currentTimeMillis() - beforeTimeMillis;
                inserter.rows = rowsCount;

            } catch (IOException e) {
                consecutiveFailures++;
                inserter.addZeroResponseCode();
            } finally {
                // Runs for every pass that reached the try, failed or not; passes that broke out
                // early above are not saved.
                inserter.save();
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * @param payload     Bytes to encode.
     * @param digestToken Hex-encoded HMAC key.
     * @return The hex-encoded HMAC-SHA256 hash of the payload
     */
    public static String hmacSha256(byte[] payload, String digestToken) {
        // The key is decoded from hex, and the result is uppercase hex, 64 characters for
        // SHA-256's 32 bytes. An unknown algorithm or a rejected key returns an empty string.
        String hmac;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] byteKey = ByteString.decodeHex(digestToken).toByteArray();
            SecretKeySpec secretKey = new SecretKeySpec(byteKey, "HmacSHA256");
            mac.init(secretKey);
            byte[] payloadHash = mac.doFinal(payload);
            hmac = new String(toHex(payloadHash));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return "";
        }

        return hmac;
    }

    static void addHmacHeader(byte[] payload, Request.Builder builder) {
        // If the HMAC fails, the header is sent with an empty value; the version header is always
        // "2".
        String hmac = hmacSha256(payload, ConfigurationManager.getInstance().config.getHmacKey());
        builder.addHeader("X-hmac", hmac);
        builder.addHeader("X-hmac-version", "2");
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static char[] toHex(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int b = 0; b < bytes.length; b++) {
            // Masking turns the signed byte into 0–255, so byte -1 becomes 255 and is written as
            // "FF".
            int v = bytes[b] & 0xff;
            result[b * 2] = HEX_DIGITS[v >>> 4];
            result[b * 2 + 1] = HEX_DIGITS[v & 0xf];
        }
        return result;
    }

    private static void writeInstallation(JsonGenerator jsonGenerator) throws IOException {
        // Writes an "installation" object with each invariant as a string field, the same block
        // getInstallationJson builds for the daily report.
        jsonGenerator.writeObjectFieldStart("installation");
        for (Installation.Invariant field : Installation.Invariant.values()) {
            String value = Installation.getInvariant(field);
            jsonGenerator.writeStringField(field.name(), value);
        }
        jsonGenerator.writeEndObject();
    }

    static JSONObject getInstallationJson() {
        JSONObject installation = new JSONObject();

        // various phone values
        for (Installation.Invariant field : Installation.Invariant.values()) {
            try {
                // A value that fails to be put is skipped; install referrer values follow the
                // invariants in the same object.
                installation.put(field.name(), Installation.getInvariant(field));
            } catch (JSONException ignored) {
            }
        }
        for (InstallReferrer.ReferrerData field : InstallReferrer.ReferrerData.values()) {
            try {
                installation.put(field.name(), InstallReferrer.getValue(field));
            } catch (JSONException ignored) {
            }
        }

        return installation;
    }

    /**
     * Tags each saved send record; Upload uses STANDARD and the daily report uses DAILY.
     */
    public enum SendSchedule {
        IMMEDIATE,
        STANDARD,
        DAILY,
        TEST
    }

    /**
     * Runs sendInBatches in the background with the values given to the constructor.
     */
    public static class SendSingleDbTask extends AsyncTask {

        MeasurementManager.MeasurementClass measurementClass;
        HasDbTable measurement;
        MeasurementDb database;
        SendSchedule schedule;

        public SendSingleDbTask(
                final MeasurementManager.MeasurementClass measurementClass,
                final HasDbTable measurement,
                final MeasurementDb database,
                final SendSchedule schedule) {
            this.measurement = measurement;
            this.measurementClass = measurementClass;
            this.schedule = schedule;
            this.database = database;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            sendInBatches(
                    measurementClass,
                    measurement,
                    database,
                    schedule
            );
            return null;
        }
    }
}
