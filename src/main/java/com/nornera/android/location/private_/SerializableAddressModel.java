/*
 * Mirrors a SerializableAddress as a JSON model. Each address component maps to a string field
 * under a snake_case key, and the locale is held as text. The address constructor copies every
 * component and turns the locale into a string with LocaleHelper. toAddress does the reverse into
 * a new SerializableAddress, using LocaleHelper to parse the locale back.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.location.models.SerializableAddress;

public class SerializableAddressModel extends JsonableModel {

    @JsonableModel.JsonField(key = "country")
    private String countryCode;

    @JsonableModel.JsonField(key = "country_name")
    private String countryName;

    @JsonableModel.JsonField(key = "admin_area")
    private String adminArea;

    @JsonableModel.JsonField(key = "sub_admin_area")
    private String subAdminArea;

    @JsonableModel.JsonField(key = "locality")
    private String locality;

    @JsonableModel.JsonField(key = "sub_locality")
    private String subLocality;

    @JsonableModel.JsonField(key = "thoroughfare")
    private String thoroughfare;

    @JsonableModel.JsonField(key = "sub_thoroughfare")
    private String subThoroughfare;

    @JsonableModel.JsonField(key = "postal_code")
    private String postalCode;

    /**
     * The locale is held as text, so whether it survives a round trip depends on LocaleHelper's
     * two conversions agreeing.
     */
    @JsonableModel.JsonField(key = "locale")
    private String locale;

    /**
     * Leaves all fields null, so toAddress then gives an address whose string components are all
     * null.
     */
    public SerializableAddressModel() {
    }

    public SerializableAddressModel(@NonNull SerializableAddress address) {
        this.countryCode = address.getCountryCode();
        this.countryName = address.getCountryName();
        this.adminArea = address.getAdminArea();
        this.subAdminArea = address.getSubAdminArea();
        this.locality = address.getLocality();
        this.subLocality = address.getSubLocality();
        this.thoroughfare = address.getThoroughfare();
        this.subThoroughfare = address.getSubThoroughfare();
        this.postalCode = address.getPostalCode();
        this.locale = LocaleHelper.localeToString(address.getLocale());
    }

    /**
     * Builds a new address on each call, so callers can change the result without affecting this
     * model.
     */
    public SerializableAddress toAddress() {
        SerializableAddress address = new SerializableAddress();
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        address.setAdminArea(adminArea);
        address.setSubAdminArea(subAdminArea);
        address.setLocality(locality);
        address.setSubLocality(subLocality);
        address.setThoroughfare(thoroughfare);
        address.setSubThoroughfare(subThoroughfare);
        address.setPostalCode(postalCode);
        address.setLocale(LocaleHelper.localeFromString(locale));
        return address;
    }
}
