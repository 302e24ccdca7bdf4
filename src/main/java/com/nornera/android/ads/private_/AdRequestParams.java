/*
 * Holds what one ad request needs: the unit type, an optional ad type, an optional user request
 * and a timeout with its unit. buildParams turns these into the JSON body, combining device
 * profile data, user agent, unit size, user profile, locale, child tagging and development
 * settings, and wraps any JSON error in InvalidMappingException.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import com.nornera.android.ads.core.SdkEnvironment;
import com.nornera.android.ads.profile.DeviceProfileProvider;
import com.nornera.android.profile.UserProfile;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.util.WebViewHelper;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams
{
    @VisibleForTesting(
            otherwise = VisibleForTesting.PRIVATE
    )
    public String adUnitType;
    @VisibleForTesting(
            otherwise = VisibleForTesting.PRIVATE
    )
    public AdType adType;
    private int timeout;
    private TimeUnit timeUnit;
    @AccessedByTests
    private AdRequest request;

    public AdRequestParams(AdType adType, @Nullable AdRequest request)
    {
        // Default timeout is 7 with unit SECONDS.
        this(adType, request, 7, TimeUnit.SECONDS);
    }

    public AdRequestParams(AdType adType, @Nullable AdRequest request, int timeout)
    {
        this(adType, request, timeout, TimeUnit.SECONDS);
    }

    public AdRequestParams(@NonNull AdType adType, @Nullable AdRequest request, int timeout, TimeUnit timeUnit)
    {
        this(adType.getAdUnitType(), adType, request, timeout, timeUnit);
    }

    /**
     * No AdType is kept here, so buildParams never adds unit_size for objects built this way.
     */
    public AdRequestParams(String adUnitType, @Nullable AdRequest request, int timeout)
    {
        this(adUnitType, null, request, timeout , TimeUnit.SECONDS);
    }

    /**
     * A null request is replaced with a new AdRequest, so request is never null afterwards and
     * buildDevelopmentParams reads it without a check. adUnitType must not be null, since
     * buildParams calls equals on it.
     */
    public AdRequestParams(@NonNull String adUnitType, @Nullable AdType adType, @Nullable AdRequest adRequest, int timeout, TimeUnit timeUnit)
    {
        this.adUnitType = adUnitType;
        this.adType = adType;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.request = adRequest == null ? new AdRequest() : adRequest;
    }

    public JSONObject buildParams(Context context) throws InvalidMappingException
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            // The device profile writes its own fields first, so later puts with the same keys
            // replace them.
            DeviceProfileProvider.getProfile(context).putRequestParams(context, jsonObject);

            jsonObject.putOpt("user_agent", WebViewHelper.getDefaultUserAgentString(context));

            jsonObject.put("ad_unit_type", adUnitType);

            // unit_size is sent only for banners with a known, non-smart ad type; a banner built
            // from the String constructor has adType null and gets none.
            if (adUnitType.equals("banner") && adType != null && !adType.equals(AdType.SMART_BANNER))
            {
                jsonObject.put("unit_size", adType.getSize(context).parseToJSON());
            }

            if (request != null)
            {
                jsonObject.putOpt("mediation_request_agent", request.getRequestAgent());

                UserProfile userProfile = request.getUserProfile();
                // The request's own valid profile wins; otherwise a saved profile is used if
                // valid, and with neither the key is omitted.
                if ( userProfile != null && userProfile.isValid() )
                {
                    jsonObject.put("user_profile", userProfile.parseToJSON());
                }
                else
                {
                    UserProfile savedProfile = UserProfile.getSavedProfile(context);
                    if (savedProfile != null && savedProfile.isValid())
                    {
                        jsonObject.put("user_profile", savedProfile.parseToJSON());
                    }
                }

                if (request.getLocale() != null)
                {
                    LocaleHelper.putLocale(request.getLocale(), jsonObject);
                }

                jsonObject.put("tagged_child", request.getTaggedForChildren());
                // Written only when true, so a disabled list config is absent rather than false.
                if (request.isNativeListConfigEnabled())
                {
                    jsonObject.putOpt("native_list_config_enabled", request.isNativeListConfigEnabled());
                }
            }

            jsonObject.putOpt("development_params", buildDevelopmentParams(context));
            return jsonObject;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("AdRequestParam json parser has failed", e);
        }
    }

    /**
     * Starts from the environment's development mode; when a creative id is set, test_creative_id
     * is added and development is forced to false, so development mode true plus a creative id
     * sends development false.
     */
    private JSONObject buildDevelopmentParams(Context context) throws JSONException
    {
        JSONObject developmentParams = new JSONObject();

        developmentParams.putOpt("development", SdkEnvironment.isDevelopmentMode(context));

        if (!Validator.isNullOrEmpty(request.getTestHtml()))
        {
            developmentParams.put("test_html", request.getTestHtml());
        }

        if (request.getCreativeId() != null)
        {
            developmentParams.putOpt("test_creative_id", request.getCreativeId());
            developmentParams.putOpt("development", false);
        }

        return developmentParams;
    }

    /**
     * Returns the number only; its meaning depends on getTimeUnit, for example 7 with SECONDS by
     * default.
     */
    public long getTimeout()
    {
        return timeout;
    }

    public String getAdUnitType()
    {
        return adUnitType;
    }

    public TimeUnit getTimeUnit()
    {
        return timeUnit;
    }

    @Nullable
    public String getAdUnitId()
    {
        return request != null ? request.getAdUnitId() : null;
    }
}
