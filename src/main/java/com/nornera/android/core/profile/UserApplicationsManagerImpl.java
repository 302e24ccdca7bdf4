package com.nornera.android.core.profile;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Base64Utils;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.util.Utils;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the last retrieved package set in preferences, encrypted when possible or Base64 encoded
 * otherwise, together with a flag saying which method was used.
 */
public class UserApplicationsManagerImpl implements UserApplicationsManager {

    private static final String PREFERENCES_TAG = "rdekg1aun5ayM7a5tgafDmr4evsaU";
    private static final String LAST_UPLOAD_USER_APPLICATIONS_KEY = "p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld";
    private static final String USER_APPLICATIONS_ENCRYPTED_KEY = "ac4rgty56p6d6ytreyhnbab9l4esd";
    private static final String USER_APPLICATIONS_KEY = "1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI";

    // Storing methods
    private static final int ENCRYPTED = 1;
    /**
     * Saved next to the set, so getStoredPackageNames decodes with the same method that wrote it.
     */
    private static final int OFUSCATED = 2;

    // Logging
    private static final String logTag = Logger.makeTag( UserApplicationsManager.class );

    /**
     * Loaded once per instance and reused afterwards, so later calls see the device list from the
     * first read.
     */
    private Set<String> installedPackages;

    public UserApplicationsManagerImpl(Context context) {
        AppContext.set(context);
    }

    @Override
    public synchronized UserApplications getUserApplications() {
        // Get the current user apps.
        Set<String> currentPackageNames = getCurrentPackageNames();

        // Store the current user apps.
        storePackageNames(currentPackageNames);

        // Save the timestamp when the user applications were last retrieved.
        setLastUploadTime(System.currentTimeMillis());

        // Create a new UserApplications instance with the set of current user apps.
        Set<String> ofuscatedPackageNames = new HashSet<String>();
        // The returned set holds Base64 encoded names, not the plain names that were stored above.
        Base64Utils.encode(currentPackageNames, ofuscatedPackageNames);
        return new UserApplications(ofuscatedPackageNames);
    }

    @Override
    public boolean isTimeForUploading(long intervalBetweenEachUpload) {
        // With no stored time this reads 0, so the first check is true for any interval up to the
        // current epoch millis.
        return System.currentTimeMillis() - getLastUploadTime() >= intervalBetweenEachUpload;
    }

    @Override
    public boolean thereWereChanges() {
        return !Utils.equals(getStoredPackageNames(), getCurrentPackageNames());
    }

    /**
     * Get the last time the user applications were retrieved.
     * @return the time in milliseconds
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    long getLastUploadTime () {
        return getPreferences().getLong(LAST_UPLOAD_USER_APPLICATIONS_KEY, 0L);
    }

    /**
     * Set the time at the moment the user applications were retrieved.
     * @param timestamp the time the user applications were last retrieved in milliseconds
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void setLastUploadTime (long timestamp) {
        getPreferences().put(LAST_UPLOAD_USER_APPLICATIONS_KEY, timestamp).commit();
    }

    /**
     * Get the user applications stored. They are decrypted or deofuscated according to the
     * method used to store them.
     * @return the user applications stored previously or null if none were stored
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    Set<String> getStoredPackageNames() {
        // Stays null when nothing was stored, which is different from an empty stored set.
        Set<String> userApps = null;
        SharedPreferencesManager.Entry prefs = getPreferences();
        Set<String> encryptedUserApps = prefs.getStringSet(USER_APPLICATIONS_KEY, null);
        if (encryptedUserApps != null) {
            userApps = new HashSet<String>();
            // A missing method flag is read as ENCRYPTED; any other unknown value leaves userApps
            // empty.
            switch (prefs.getInt(USER_APPLICATIONS_ENCRYPTED_KEY, ENCRYPTED)) {
                case ENCRYPTED:
                    try {
                        // If decryption throws, userApps keeps whatever was added before the
                        // failure, possibly nothing.
                        CryptographyUtils.decrypt(encryptedUserApps, userApps);
                    } catch (GeneralSecurityException e) {
                    }
                    break;
                case OFUSCATED:
                    Base64Utils.decode(encryptedUserApps, userApps);
                    break;
            }
        }
        return userApps;
    }

    /**
     * Encrypt user applications; If encryption fails then ofuscate user applications.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void storePackageNames(Set<String> currentByteList) {
        Set<String> encryptedPreferencesStore = new HashSet<String>();
        int storingMethod;
        try {
            // Any exception from encrypt falls back to Base64, and the flag written below records
            // which method was used.
            CryptographyUtils.encrypt(currentByteList, encryptedPreferencesStore);
            storingMethod = ENCRYPTED;
        } catch (Exception e) {
            Base64Utils.encode(currentByteList, encryptedPreferencesStore);
            storingMethod = OFUSCATED;
        }
        // The set and its method flag are written in one commit so they always match.
        getPreferences().
                put(USER_APPLICATIONS_KEY, encryptedPreferencesStore).
                put(USER_APPLICATIONS_ENCRYPTED_KEY, storingMethod).
                commit();
    }

    private Set<String> getCurrentPackageNames() {
        if (installedPackages == null) {
            installedPackages = Device.getInstalledPackageNames(AppContext.get());
        }

        return installedPackages;
    }

    private SharedPreferencesManager.Entry getPreferences() {
        return SharedPreferencesManager.getInstance(AppContext.get()).getEntry(PREFERENCES_TAG);
    }

}
