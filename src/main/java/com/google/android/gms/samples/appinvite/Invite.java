package com.google.android.gms.samples.appinvite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.pelbenix.zapzap.R;

import org.telegram.messenger.LocaleController;

/**
 * This is a sample activity that shows how to use the App Invite API.
 * It shows how to retrieve an invitation if your app was opened from a deep link,
 * and how to send an invitation from your app.
 *
 * To see the full documentation, visit
 * https://developers.google.com/app-invites/android/get-started
 *
 */
public class Invite extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    private static final String TAG = Invite.class.getCanonicalName();

    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;

    /* Request code used to send invitations. */
    private static final int REQUEST_INVITE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, or the lookups return null.
        setContentView(R.layout.g_invite);

        // Views
        findViewById(R.id.invite_button).setOnClickListener(this);
        findViewById(R.id.custom_invite_button).setOnClickListener(this);

        // [START build_client]
        // Create a GoogleApiClient instance
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();
        // [END build_client]

        // [START ignore]
        // Check for App Invite invitations and launch deep-link activity if possible.
        // Requires that an Activity is registered in AndroidManifest.xml to handle
        // deep-link URLs.
        boolean autoLaunchDeepLink = true;
        // With autoLaunchDeepLink true, an invitation that opened the app launches the deep-link
        // activity itself; the result is only logged here.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                Log.d(TAG, "getInvitation:onResult:" + result.getStatus());
                            }
                        });
        // [END ignore]
    }

    // [START on_connection_failed]
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Invitations) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        showMessage(getString(R.string.google_play_services_error));
    }
    // [END on_connection_failed]

    private void onInviteClicked() {
        // [START create_invitation]
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(LocaleController.getString("InviteText", org.telegram.messenger.R.string.InviteText))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        // Both invite flows use REQUEST_INVITE, so onActivityResult cannot tell which one sent.
        startActivityForResult(intent, REQUEST_INVITE);
        // [END create_invitation]
    }

    /**
     * Sends custom email HTML and a subject instead of the custom image and call-to-action text.
     * The placeholder is the token the invite service replaces with the invitation link.
     */
    private void onCustomInviteClicked() {
        // [START custom_invite]
        String emailHtmlContent =
                "<html><body>"
                        + "<h1>App Invites</h1>"
                        + "<a href=\"%%APPINVITE_LINK_PLACEHOLDER%%\">Install Now!</a>"
                        + "<body></html>";
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(LocaleController.getString("InviteText", org.telegram.messenger.R.string.InviteText))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setEmailHtmlContent(emailHtmlContent)
                .setEmailSubject(getString(R.string.invitation_subject))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
        // [END custom_invite]
    }

    // [START on_activity_result]
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Results for any other request code get only the super call.
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                // Logs only how many invitations were sent, not the IDs.
                Log.d(TAG, getString(R.string.sent_invitations_fmt, ids.length));
            } else {
                // Any result other than RESULT_OK, a user cancel included, shows the failure
                // message.
                showMessage(getString(R.string.send_failed));
            }
        }
    }
    // [END on_activity_result]

    private void showMessage(String msg) {
        // Needs a view with id snackbar_layout in the current layout; without it findViewById
        // returns null.
        Snackbar.make((ViewGroup) findViewById(R.id.snackbar_layout), msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Clicks on views with other ids are ignored.
        switch (view.getId()) {
            case R.id.invite_button:
                onInviteClicked();
                break;
            case R.id.custom_invite_button:
                onCustomInviteClicked();
                break;
        }
    }
}
