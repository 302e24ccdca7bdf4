/*
 * Copies the values held by UserRequestParams into a request JSON under fixed short keys. Scalar
 * values go in through putOpt, and the SIM and network country and operator lists go in as JSON
 * arrays. The keys are what the request carries, so renaming one changes the request format.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.profile.UserRequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The device and app fields that ad and config requests carry (keys of
 * JSONMapping.UserRequestParams).
 */
public class DeviceProfile extends UserRequestParams
{
    public DeviceProfile()
    {
    }

    public void putRequestParams(Context context, JSONObject json) throws JSONException
    {
        // putOpt skips a null value, so a field that was not read is left out of the request
        // rather than written as null.
        json.putOpt("app_package_name", getPackageName());
        json.putOpt("sdk_version", getSdkVersionName());
        json.putOpt("sdk_code", getSdkCodeVersion());
        json.putOpt("os", getOsName());
        json.putOpt("os_version", getOsVersionCode());
        json.putOpt("manufacturer", getDeviceManufacturer());
        json.putOpt("model", getDeviceModel());
        json.putOpt("device", getDeviceDesignName());
        json.putOpt("density_ratio", getScreenDensityRatio());
        json.putOpt("mad_id", getAdIdentifier());
        json.putOpt("google_aid", getGoogleAId());
        json.putOpt("ilm_id", getNorneRaId());
        json.putOpt("ad_tracking_enabled", getAdTrackingEnabled());
        json.putOpt("con", getConnectionType());
        json.putOpt("mob_con_type", getMobileConnectionType());
        json.putOpt("tz", getTimezone());
        json.putOpt("ts", getTimestamp());
        json.putOpt("hour", getHour());
        putList(json, "sim_country_iso_list", getSimCountryISO());
        putList(json, "net_country_iso_list", getNetworkCountryISO());
        putList(json, "sim_operator_list", getSimOperator());
        putList(json, "net_operator_list", getNetworkOperator());
    }

    /**
     * A null or empty list is left out, so the request never carries an empty array. For example,
     * ["a","b"] under "sim_operator_list" becomes a two-element JSON array.
     */
    private static void putList(JSONObject json, String key, List<String> values) throws JSONException
    {
        if (values != null && !values.isEmpty())
        {
            json.put(key, new JSONArray(values));
        }
    }
}
