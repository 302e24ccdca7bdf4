package com.nornera.android.core.profile;

import java.util.Set;

/**
 * Holds the package names as handed in; UserApplicationsManagerImpl passes them already run
 * through Base64Utils.encode.
 */
public final class UserApplications {

    private Set<String> installedPackageNames;

    public UserApplications( Set<String> installedAppsPackages) {
        this.installedPackageNames = installedAppsPackages;
    }

    public Set<String> getInstalledPackageNames() {
        return installedPackageNames;
    }
}
