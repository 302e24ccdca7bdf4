/*
 * Models one Wi-Fi access point from a scan as a JSON-serialisable record with short keys. The
 * ScanResult constructor copies the radio fields, derives whether the network uses WPA or WEP, and
 * on API 17 and later converts the scan time to wall-clock milliseconds. connected is set
 * afterwards by the caller that knows the current connection. Equality and hashing cover every
 * stored field, timestamp and connected included.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkScanResult
        extends JsonableModel
{
    /**
     * find matches anywhere in the text, so "[WPA2-PSK-CCMP][ESS]" counts as secured and "[ESS]"
     * does not.
     */
    @VisibleForTesting
    static final Pattern securityPattern = Pattern.compile("(WPA)|(WEP)");

    @JsonField(key = "sid")
    private String ssid;

    @JsonField(key = "bid")
    private String bssid;

    @JsonField(key = "cp")
    private String capabilities;

    @JsonField(key = "lv")
    private int level;

    @JsonField(key = "fr")
    private int frequency;

    @JsonField(key = "con")
    private boolean connected;

    @JsonField(key = "auth")
    private boolean authenticationEnabled;

    /**
     * Wall-clock milliseconds; it stays null below API 17 or when built from plain fields, and
     * hasTimestamp tells the two cases apart.
     */
    @JsonField(key = "ap_ts")
    @VisibleForTesting
    protected Long timestamp;


    /**
     * Leaves every field at its default so serialization can fill it in.
     */
    public NetworkScanResult()
    {
        //for serialization
    }

    @SuppressLint("ObsoleteSdkInt")
    public NetworkScanResult(ScanResult scanResult)
    {
        this(scanResult.SSID, scanResult.BSSID, scanResult.capabilities, scanResult.level, scanResult.frequency);
        // The ScanResult timestamp field is only read from API 17 on.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            this.timestamp = convertTimestamp(scanResult.timestamp);
        }
    }

    public NetworkScanResult(String ssid, String bssid, String capabilities, int level, int frequency)
    {
        this.ssid = ssid;
        // Lower-cased with a fixed locale, so the stored BSSID does not depend on the device
        // language or on the letter case of the source; null stays null.
        this.bssid = bssid != null ? bssid.toLowerCase(Locale.US) : bssid;
        this.capabilities = capabilities;
        this.level = level;
        this.frequency = frequency;
        this.authenticationEnabled = matchesPattern(capabilities, securityPattern);
    }

    public String getSsid()
    {
        return ssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public int getLevel()
    {
        return level;
    }

    public boolean isConnected()
    {
        return this.connected;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public boolean hasTimestamp()
    {
        return (timestamp != null);
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public boolean isAuthenticationEnabled()
    {
        return authenticationEnabled;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        NetworkScanResult that = (NetworkScanResult) o;

        return level == that.level && frequency == that.frequency
                && connected == that.connected && authenticationEnabled == that.authenticationEnabled &&
                (ssid != null ? ssid.equals(that.ssid) : that.ssid == null) && (bssid != null ? bssid.equals
                (that.bssid) : that.bssid == null) && (capabilities != null ? capabilities.equals(that.capabilities)
                : that.capabilities == null) && (!(timestamp != null ? !timestamp.equals(that.timestamp) : that
                .timestamp != null));
    }

    @Override
    public int hashCode()
    {
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
        result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (authenticationEnabled ? 1 : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "NetworkScanResult{" + "ssid='" + ssid + '\'' + ", bssid='" + bssid + '\'' + ", level=" + level +
                ", " + "" + "frequency=" + frequency + ", connected=" + connected + ", timestamp=" + timestamp + ", "
                + "authenticationEnabled=" + authenticationEnabled + "}";
    }

    private long convertTimestamp(long ts)
    {
        // The boot time in wall-clock terms is now minus elapsed time, plus the scan's
        // microseconds since boot; for example, now 1,000,000 ms, elapsed 400,000 ms and ts
        // 300,000,000 µs give 600,000 + 300,000 = 900,000 ms.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + TimeUnit.MICROSECONDS.toMillis(ts);
    }

    public static boolean matchesPattern(String inputText, Pattern pattern)
    {
        // Null capabilities count as no security.
        if (inputText == null)
        {
            return false;
        }

        final Matcher matcher = pattern.matcher(inputText);
        return matcher.find();
    }
}
