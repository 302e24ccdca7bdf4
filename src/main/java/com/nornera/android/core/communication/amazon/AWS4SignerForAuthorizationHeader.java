/*
 * Builds the canonical request from the method, the path, the sorted query pairs, the lowercased
 * and sorted headers and the caller's body hash. It hashes that into the string to sign along with
 * the date scope. It then derives the signing key by chaining HMAC-SHA256 over the date, region,
 * service and "aws4_request", and signs. The caller's header map is changed in place, so the
 * request must be sent with exactly those headers, including the added date and Host. One
 * timestamp feeds the date header, the scope and the key.
 */
package com.nornera.android.core.communication.amazon;

import com.nornera.android.core.communication.util.BinaryUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with AWS Signature Version 4 in the Authorization header: computeSignature adds
 * the Host and X-Amz-Date headers to the map and returns the header's value.
 */
public class AWS4SignerForAuthorizationHeader
{
    private final URL endpointUrl;

    private final String httpMethod;

    private final String serviceName;

    private final String regionName;

    public AWS4SignerForAuthorizationHeader(URL endpointUrl, String httpMethod, String serviceName, String regionName)
    {
        this.endpointUrl = endpointUrl;
        this.httpMethod = httpMethod;
        this.serviceName = serviceName;
        this.regionName = regionName;
    }

    public String computeSignature(Map<String, String> headers, Map<String, String> queryParameters, String bodyHash,
                                   String accessKey, String secretKey)
    {
        // Both strings come from one Date, so the date header and the scope's day always agree.
        Date now = new Date();
        String dateTime = format("yyyyMMdd'T'HHmmss'Z'", now);
        String date = format("yyyyMMdd", now);
        // Both headers are added before canonicalizing, so they are among the signed headers.
        headers.put("x-amz-date", dateTime);
        // getPort is -1 when the URL names no port, so Host carries a port only when the URL gives
        // one, as in "host:8443" versus "host".
        String host = endpointUrl.getHost() + (endpointUrl.getPort() > 0 ? ":" + endpointUrl.getPort() : "");
        headers.put("Host", host);

        List<String> names = new ArrayList<>();
        for (String name : headers.keySet())
        {
            names.add(name.toLowerCase(Locale.US));
        }
        // Sorted lowercase names give the canonical order. For example, Host, x-amz-date and
        // Content-Type become content-type;host;x-amz-date.
        Collections.sort(names);
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : names)
        {
            // Each sorted name is matched back to its original-case key to fetch the value, which
            // is trimmed.
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                if (header.getKey().toLowerCase(Locale.US).equals(name))
                {
                    canonicalHeaders.append(name).append(':').append(header.getValue().trim()).append('\n');
                }
            }
        }
        String signedHeaders = join(names);
        // An empty path is signed as "/".
        String path = endpointUrl.getPath().isEmpty() ? "/" : endpointUrl.getPath();
        String query = "";
        if (queryParameters != null)
        {
            List<String> pairs = new ArrayList<>();
            for (Map.Entry<String, String> parameter : queryParameters.entrySet())
            {
                pairs.add(parameter.getKey() + "=" + parameter.getValue());
            }
            // Pairs are sorted as whole key=value strings.
            Collections.sort(pairs);
            // With null parameters, the query line stays empty.
            query = String.join("&", pairs);
        }
        // canonicalHeaders already ends in a newline, so the added "\n" leaves a blank line before
        // the signed header list.
        String canonicalRequest = httpMethod + "\n" + path + "\n" + query + "\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + bodyHash;
        String scope = date + "/" + regionName + "/" + serviceName + "/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + dateTime + "\n" + scope + "\n" + BinaryUtils.toHex(hash(canonicalRequest));

        // Each HMAC result keys the next step: secret, then date, region, service and the
        // terminator string.
        byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        key = hmac(key, regionName);
        key = hmac(key, serviceName);
        key = hmac(key, "aws4_request");
        String signature = BinaryUtils.toHex(hmac(key, stringToSign));
        return "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
    }

    /**
     * Returns the raw 32-byte digest. The string to sign hex-encodes it through BinaryUtils.toHex.
     */
    public static byte[] hash(String text)
    {
        try
        {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            // A missing SHA-256 becomes an unchecked exception, so callers need no
            // checked-exception handling.
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    private static byte[] hmac(byte[] key, String data)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    private static String format(String pattern, Date date)
    {
        // A new formatter on each call means no SimpleDateFormat is shared between threads; that
        // class is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Formatting in UTC keeps the timestamp independent of the device's time zone.
        format.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return format.format(date);
    }

    private static String join(List<String> names)
    {
        return String.join(";", names);
    }
}
