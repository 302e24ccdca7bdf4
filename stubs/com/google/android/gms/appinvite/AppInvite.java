/*
 * Stand-in for Play services' App Invites (the served 18.0.0 needs AndroidX and the service is
 * shut): an invitation is found in the intent that started the activity; with autoLaunchDeepLink
 * its deep link is opened.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {

    public static final Api API = new Api();

    public interface AppInviteApi {
        PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                               boolean autoLaunchDeepLink);
    }

    /**
     * The GoogleApiClient argument is never used here; in Play services the lookup goes through
     * that connected client.
     */
    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                      boolean autoLaunchDeepLink) {
            Intent intent = activity.getIntent();
            String deepLink = AppInviteReferral.getDeepLink(intent);
            if (deepLink == null) {
                return new PendingResult<>(new AppInviteInvitationResult(Status.NOT_FOUND, null));
            }
            if (autoLaunchDeepLink) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(activity.getPackageName()));
            }
            return new PendingResult<>(new AppInviteInvitationResult(Status.SUCCESS, intent));
        }
    };
}
