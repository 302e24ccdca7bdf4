/*
 * Mutable holder for nine address strings and a Locale, each with a getter and setter, all null
 * until set. Equality, hash and text form all come from one ordered list of the ten fields. A new
 * field must be added to fields() too, or all three will ignore it.
 */
package com.nornera.android.location.models;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * An address as the location module keeps it with a position: the parts of android's Address
 * that it stores, and the address's locale.
 */
public class SerializableAddress
{
    private String countryCode;
    private String countryName;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String subThoroughfare;
    private String postalCode;
    private Locale locale;

    public String getCountryCode() { return countryCode; }

    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

    public String getCountryName() { return countryName; }

    public void setCountryName(String countryName) { this.countryName = countryName; }

    public String getAdminArea() { return adminArea; }

    public void setAdminArea(String adminArea) { this.adminArea = adminArea; }

    public String getSubAdminArea() { return subAdminArea; }

    public void setSubAdminArea(String subAdminArea) { this.subAdminArea = subAdminArea; }

    public String getLocality() { return locality; }

    public void setLocality(String locality) { this.locality = locality; }

    public String getSubLocality() { return subLocality; }

    public void setSubLocality(String subLocality) { this.subLocality = subLocality; }

    public String getThoroughfare() { return thoroughfare; }

    public void setThoroughfare(String thoroughfare) { this.thoroughfare = thoroughfare; }

    public String getSubThoroughfare() { return subThoroughfare; }

    public void setSubThoroughfare(String subThoroughfare) { this.subThoroughfare = subThoroughfare; }

    public String getPostalCode() { return postalCode; }

    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

    public Locale getLocale() { return locale; }

    public void setLocale(Locale locale) { this.locale = locale; }

    /**
     * This order fixes the order in toString. Arrays.asList accepts nulls, so unset fields simply
     * appear as null.
     */
    private List<Object> fields()
    {
        return Arrays.<Object>asList(countryCode, countryName, adminArea, subAdminArea, locality, subLocality,
                thoroughfare, subThoroughfare, postalCode, locale);
    }

    @Override
    public boolean equals(Object o)
    {
        // List equality compares each pair of elements with a null-safe equals, so two fresh
        // addresses are equal. Because of instanceof, a subclass instance with the same fields
        // also compares equal.
        return o instanceof SerializableAddress && fields().equals(((SerializableAddress) o).fields());
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals. Because the fields can change, an address mutated after it was
        // added to a hash set, or used as a map key, will no longer be found.
        return fields().hashCode();
    }

    @Override
    public String toString()
    {
        // An address with only countryCode "US" set prints as SerializableAddress[US, null, null,
        // null, null, null, null, null, null, null].
        return "SerializableAddress" + fields();
    }
}
