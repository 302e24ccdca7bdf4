/* Stand-in for Play services' location settings request: the requests that the settings must allow. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    final List<LocationRequest> requests = new ArrayList<>();

    public static final class Builder {
        private final LocationSettingsRequest request = new LocationSettingsRequest();

        public Builder addLocationRequest(LocationRequest locationRequest) {
            request.requests.add(locationRequest);
            return this;
        }

        public LocationSettingsRequest build() {
            return request;
        }
    }
}
