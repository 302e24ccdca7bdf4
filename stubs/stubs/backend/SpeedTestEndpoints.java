/*
 * Stand-in for the servers of the data-collection SDK's speed test, which can't be
 * had: not the real services.
 * - cdn1..3.speedtest.example: /data.zip, 8 MiB to download; a HEAD (the latency test) gets the
 *   headers only.
 * - upload-server.example: takes the upload form (multipart/form-data, streamed: BackendServer
 *   hands the exchange here before reading it); keeps its form fields and the byte count in the
 *   table "speedtest_uploads" and answers with its success_action_status.
 * - api.ipify.org: the caller's address as text, as the public-IP service answers.
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeedTestEndpoints {

    private static final byte[] DATA = new byte[8 << 20];

    static {
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 31 + (i >> 8));
    }

    public static void register() {
        on("/data.zip", false, c -> "HEAD".equals(c.method) ? "" : DATA);
        on("/", false, c -> {
            if (!String.valueOf(c.host).startsWith("api.ipify.org")) throw new Refused(404, "no endpoint " + c.path);
            return c.exchange.getRemoteAddress().getAddress().getHostAddress();
        });
    }

    /** The upload form: its fields are read from the start of the body, the rest is counted. */
    static void upload(HttpExchange ex) throws java.io.IOException {
        long size = 0;
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; size += n) {
                if (head.size() < 65536) head.write(buf, 0, Math.min(n, 65536 - head.size()));
            }
        } catch (java.io.IOException ended) {
            // the client stops sending when its time is up
        }
        String form = new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
        String[] keysAndValues = {"key", field(form, "key"), "Filename", field(form, "Filename"),
                "Content-Type", field(form, "Content-Type"), "x-amz-acl", field(form, "x-amz-acl"), "bytes", String.valueOf(size)};
        add("speedtest_uploads", keysAndValues);
        String status = field(form, "success_action_status");
        try {
            ex.sendResponseHeaders(status == null ? 200 : Integer.parseInt(status), -1);
        } catch (java.io.IOException gone) {
            // nobody waits for the answer
        }
        ex.close();
    }

    private static String field(String form, String name) {
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"\r\n\r\n([^\r]*)\r\n").matcher(form);
        return m.find() ? m.group(1) : null;
    }
}
