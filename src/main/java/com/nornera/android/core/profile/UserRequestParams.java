package com.nornera.android.core.profile;

import java.util.List;

/**
 * Request fields that UserRequestParamsFactory writes directly; each one stays null until the
 * factory sets it. Subclasses need a public no-argument constructor because the factory creates
 * them by reflection.
 */
public class UserRequestParams
{
    /**
     * Lists as returned by Device, like the other SIM and network operator fields below.
     */
    protected List<String> mNetworkCountryISO;

    // Environment data
    protected String mTimezone;

    protected Long mTimestamp;

    protected Integer mHour;

    protected String mPackageName;
    protected String mSdkVersionName;
    protected Integer mSdkCodeVersion;

    protected String mOsName;
    protected Integer mOsVersionCode;

    protected String mDeviceModel;
    protected String mDeviceManufacturer;
    protected String mDeviceDesignName;
    protected Float mScreenDensityRatio;

    // Sets the Google AdvertisingId if available, and if not, the device ID token
    protected String mAdIdentifier;

    // Sets the Google AdvertisingId
    protected String mGoogleAId;

    // Sets the flag of AdTracking
    protected Boolean mAdTrackingEnabled;

    // Sets the NorneRaId token
    protected String mNorneRaId;

    protected List<String> mSimCountryISO;

    protected List<String> mSimOperator;

    protected List<String> mNetworkOperator;

    // Type of the active connection and, on mobile connections, its subtype
    protected String mConnectionType;

    /**
     * Set only when the active connection is mobile, and holds the NetworkInfo subtype as a
     * decimal string.
     */
    protected String mMobileConnectionType;

    /**
     * Required by UserRequestParamsFactory, which instantiates through getConstructor().
     */
    public UserRequestParams()
    {
    }

    // GETTERS

    public String getTimezone()
    {
        return mTimezone;
    }

    public Long getTimestamp()
    {
        return mTimestamp;
    }

    public Integer getHour()
    {
        return mHour;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getSdkVersionName()
    {
        return mSdkVersionName;
    }

    public Integer getSdkCodeVersion()
    {
        return mSdkCodeVersion;
    }

    public String getOsName()
    {
        return mOsName;
    }

    public Integer getOsVersionCode()
    {
        return mOsVersionCode;
    }

    public String getDeviceModel()
    {
        return mDeviceModel;
    }

    public String getDeviceManufacturer()
    {
        return mDeviceManufacturer;
    }

    public String getDeviceDesignName()
    {
        return mDeviceDesignName;
    }

    public Float getScreenDensityRatio()
    {
        return mScreenDensityRatio;
    }

    public String getAdIdentifier()
    {
        return mAdIdentifier;
    }

    public String getGoogleAId()
    {
        return mGoogleAId;
    }

    public Boolean getAdTrackingEnabled()
    {
        return mAdTrackingEnabled;
    }

    public String getNorneRaId()
    {
        return mNorneRaId;
    }

    public List<String> getSimCountryISO()
    {
        return mSimCountryISO;
    }

    public List<String> getNetworkCountryISO()
    {
        return mNetworkCountryISO;
    }

    public List<String> getSimOperator()
    {
        return mSimOperator;
    }

    public List<String> getNetworkOperator()
    {
        return mNetworkOperator;
    }

    public String getConnectionType()
    {
        return mConnectionType;
    }

    public String getMobileConnectionType()
    {
        return mMobileConnectionType;
    }
}
