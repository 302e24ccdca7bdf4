/*
 * Stand-in for the collector of the data-collection SDK (com.raltatia.datacollection),
 * host collector.example, which can't be had: not the real service.
 * - GET /android/v3/config serves the configuration, the plain file datacollection-config.json
 *   beside this file (client id, HMAC key, speed test servers, collection settings).
 * - POST /android/v3/<type> (core, session, wifiscan, report, speed: gzipped JSON batches;
 *   daily: the daily report) takes what the X-CLIENT-ID and X-hmac headers sign for the served
 *   configuration's client id and key (an uppercase hex HMAC-SHA256 of the body as sent), keeps
 *   it (the body as JSON text) in the table "collector" with its type, and answers 200; 401
 *   otherwise. A row of the table "collector_status" with "status" makes it answer every post
 *   with that HTTP status instead (tests).
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DataCollectionEndpoints {

    static JsonObject config() {
        return JsonParser.parseReader(new InputStreamReader(
                DataCollectionEndpoints.class.getResourceAsStream("datacollection-config.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public static void register() {
        on("/android/v3/", false, c -> {
            String type = c.path.substring("/android/v3/".length());
            JsonObject config = config();
            if (type.equals("config")) {
                return config;
            }
            for (Map<String, String> row : table("collector_status")) {
                throw new Refused(Integer.parseInt(row.get("status")), "collector refuses");
            }
            String clientId = c.exchange.getRequestHeaders().getFirst("X-CLIENT-ID");
            String hmac = c.exchange.getRequestHeaders().getFirst("X-hmac");
            String key = config.getAsJsonObject("config").get("hmac_key").getAsString();
            if (!config.get("client_id").getAsString().equals(clientId) || !hmac(c.bytes, key).equals(hmac)) {
                throw new Refused(401, "not signed by this client");
            }
            boolean gzip = "gzip".equals(c.exchange.getRequestHeaders().getFirst("Content-Encoding"));
            String body = new String(gzip ? readAll(new GZIPInputStream(new ByteArrayInputStream(c.bytes))) : c.bytes,
                    StandardCharsets.UTF_8);
            add("collector", "type", type, "body", body);
            return "";
        });
    }

    static String hmac(byte[] body, String hexKey) throws Exception {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body)) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
