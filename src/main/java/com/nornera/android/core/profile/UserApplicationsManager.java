package com.nornera.android.core.profile;

/**
 * Supplies installed package names and tells when they were last retrieved and whether they
 * changed since.
 */
public interface UserApplicationsManager {

    /**
     * Get user applications.
     * @return the user's applications
     */
    public UserApplications getUserApplications();

    /**
     * Check if it's time for uploading the user applications.
     * @param intervalBetweenEachUpload the period between each upload
     * @return true if it's time for uploading, false otherwise
     */
    public boolean isTimeForUploading(long intervalBetweenEachUpload);

    /**
     * Check if there were changes in the user's applications since last upload.
     * @return true if user applications changed, false otherwise
     */
    public boolean thereWereChanges();

}
