/*
 * An activity that opens the App Invites send screen as soon as it is created and then reports how
 * many invitations the user sent. On creation it also asks the API for an incoming invitation and
 * stores that invitation's shortened deep link and ID on ApplicationLoader. The sent-invitation
 * IDs arrive in onActivityResult. Their count goes to a server by an authenticated HTTP GET in
 * Invites, tagged with the chat_id read from the launching intent. A count of zero or one shows a
 * dialog offering to invite again or leave, while a larger count shows a toast and closes the
 * activity.
 */
package com.google.android.gms.samples.appinvite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;

import org.apache.http.Header;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.zapzap.Variaveis;

/**
 * Demonstrates sending and receiving Invites using the App Invites API.
 */
public class MainInvite extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Request code that both invite builders pass to startActivityForResult; onActivityResult
     * ignores results carrying any other code.
     */
    private static final int REQUEST_INVITE = 0;

    private static final String TAG = "ZapInvite";

    /**
     * Taken from the launching intent in onCreate and sent unchanged as the chat_id query
     * parameter in Invites.
     */
    int chat_id;

    private ImageView imgProfilePic;
    private TextView txtName, txtEmail;
    private LinearLayout llProfileLayout;
    private SignInButton btnSignIn;
    private Button btnSignOut, btnRevokeAccess;

    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;

    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.
     */
    private boolean mIntentInProgress;

    /* Track whether the sign-in button has been clicked so that we know to resolve
 * all issues preventing sign-in without waiting.
 */
    private boolean mSignInClicked;

    private ConnectionResult mConnectionResult;

    /**
     * Holds the most recently built dialog; alerta and alerta01 both overwrite it.
     */
    private AlertDialog alerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain invite_button and custom_invite_button, because click listeners
        // are attached to both right after inflation.
        setContentView(R.layout.main_activity_invite);

        // The launching intent must carry an extras bundle; the default 0 applies only when the
        // bundle exists but lacks the key.
        chat_id =  getIntent().getExtras().getInt("chat_id", 0);

        FileLog.e(TAG, "CHAT: " + String.valueOf(chat_id));

        // Set up button click listeners
        findViewById(R.id.invite_button).setOnClickListener(this);
        findViewById(R.id.custom_invite_button).setOnClickListener(this);

        // Build a GoogleApiClient with AppInvite API for receiving deep links
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();

        // Check for App Invite invitations and launch deep-link activity if possible.
        boolean autoLaunchDeepLink = true;
        // With autoLaunchDeepLink true, the API itself starts the activity that handles the deep
        // link, so the callback below only records the referral data.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                Log.d(TAG, "getInvitation:onResult:" + result.getStatus());
                                if (result.getStatus().isSuccess()) {
                                    // Extract information from the intent
                                    Intent intent = result.getInvitationIntent();
                                    String deepLink = AppInviteReferral.getDeepLink(intent);
                                    String invitationId = AppInviteReferral.getInvitationId(intent);

                                    Log.d(TAG, "Found Referral: " + invitationId + " --> " + deepLink.replace("http://invite.messenger-app.example/",""));

                                    ApplicationLoader.getInstance().setdeepLink(deepLink.replace("http://invite.messenger-app.example/",""));
                                    ApplicationLoader.getInstance().setinvitationId(invitationId);

                                    // Because autoLaunchDeepLink = true we don't have to do anything
                                    // here, but we could set that to false and manually choose
                                    // an Activity to launch to handle the deep link here.
                                }
                            }
                        });

        // Starts the send flow immediately, so the picker appears without a button press; the two
        // buttons only relaunch it.
        onInviteClicked();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from screen tracking is swallowed so that onResume always completes.
            ApplicationLoader.getInstance().trackScreenView(this.getClass().getCanonicalName());
            FileLog.e("NEWTRACKER", this.getClass().getCanonicalName());
        }catch(Exception e){

        }

    }

    // [START on_invite_clicked]
    private void onInviteClicked() {
        try {

            TLRPC.User user = UserConfig.getCurrentUser();

            Intent intent = new AppInviteInvitation.IntentBuilder(LocaleController.formatString("invitation_title", R.string.invitation_title))
                    .setMessage(LocaleController.getString("Z_InviteText", R.string.Z_InviteText))
                    .setDeepLink(Uri.parse("http://link.messenger-app.example/" + user.id+"/install"))
                    .setCustomImage(Uri.parse("http://res.messenger-app.example/images/logo.png"))
                    .setCallToActionText(LocaleController.formatString("invitation_cta", R.string.invitation_cta))
                    .setGoogleAnalyticsTrackingId("UA-00000000-0")
                    .build();
            // The picker's outcome comes back to onActivityResult under REQUEST_INVITE.
            startActivityForResult(intent, REQUEST_INVITE);
            // Logs a link built from chat_id and the user id; this link is not the deep link
            // attached to the invitation.
            FileLog.e(TAG,"http://invite.messenger-app.example/" + chat_id + "-" +  user.id);
        }catch (Exception e){}
    }
    // [END on_invite_clicked]

    private void onCustomInviteClicked() {
        // Sends a variant with a custom HTML email, using the localized invitation_deep_link text
        // followed by the username, or by nothing when the user has no username.
        try {
            TLRPC.User user = UserConfig.getCurrentUser();
            String username = user.username;
            String name = "";

            if (user.last_name == null) {
                name = user.first_name;
            } else {
                name = user.first_name + " " + user.last_name;
            }

            // The HTML email body is only the API's placeholder token, which the App Invites
            // service replaces with the invitation link.
            String customEmailBody = "%%APPINVITE_LINK_PLACEHOLDER%%";
            Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                    .setMessage(LocaleController.getString("InviteText", org.telegram.messenger.R.string.InviteText))
                    .setDeepLink(Uri.parse(LocaleController.formatString("invitation_deep_link", R.string.invitation_deep_link) + (user.username != null ? user.username : "")))
                    .setEmailHtmlContent(customEmailBody)
                    .setEmailSubject(getString(R.string.invitation_subject))
                    .build();
            // Shares REQUEST_INVITE with the plain invite, so onActivityResult cannot tell the two
            // flows apart.
            startActivityForResult(intent, REQUEST_INVITE);
        }catch (Exception e){

        }
    }

    // [START on_activity_result]
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.e(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (requestCode == REQUEST_INVITE) {
            // Any non-OK result, such as a cancel, shows a toast and closes the activity through
            // showMessage2.
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                TLRPC.User user = UserConfig.getCurrentUser();
                int id = user.id;
                for (String id1 : ids) {
                    Log.d(TAG, "onActivityResult: sent invitation " + id1);
                }

                // The count is passed to a quantity string resource, so the logged text follows
                // the locale's plural rules.
                Log.d(TAG, "-----> " + getString(R.string.sent_invitations_fmt, ids.length));

                // Every branch reports the count to the server. Zero or one opens the invite-again
                // dialog. For example, three IDs call Invites("3"), then show "3 invites.." and
                // finish before the asynchronous request returns.
                if (ids.length == 0) {
                    Invites(String.valueOf(ids.length));
                    alerta01(LocaleController.formatString("Z_ConvidouERRO", R.string.Z_ConvidouERRO));
                }else if(ids.length == 1){
                    Invites(String.valueOf(ids.length));
                    alerta01(LocaleController.formatString("Z_ConvidouUM", R.string.Z_ConvidouUM));
                }else{
                    Invites(String.valueOf(ids.length));
                    showMessage2(String.valueOf(ids.length) + " invites..");
                }



            } else {
                // Sending failed or it was canceled, show failure message to the user
                showMessage2(getString(R.string.send_failed));
                finish();
            }
        }
    }
    // [END on_activity_result]

    @Override
    public void onConnected(Bundle bundle) {
        FileLog.e(TAG, bundle.toString());
    }

    @Override
    public void onConnectionSuspended(int i) {
        FileLog.e(TAG, String.valueOf(i));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Reached through enableAutoManage when Play services cannot connect; the user sees an
        // error toast and the activity closes.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        showMessage2(getString(R.string.google_play_services_error));
    }

    /**
     * Each caller ends the activity here, so a toast shown through this method is always the last
     * step.
     */
    private void showMessage2(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Views with any other id are ignored.
        switch (view.getId()) {
            case R.id.invite_button:
                onInviteClicked();
                break;
            case R.id.custom_invite_button:
                onCustomInviteClicked();
                break;
        }
    }

    /**
     * Sends a GET with basic auth to the host named in Variaveis. For example, chat_id 5, user 7
     * and qtd "2" give ".../invites.php?chat_id=5&id_usuario=7&invites=2". Any exception while
     * building the request is only printed.
     */
    public void Invites(String qtd){
        try {
            TLRPC.User user = UserConfig.getCurrentUser();
            int meu_id = user.id;
            String urlConvite = "https://" + Variaveis.LOAD_BALANCE_ZAPZAP + "/invites.php?chat_id=" + chat_id + "&id_usuario=" + meu_id + "&invites=" + qtd;
            FileLog.e(TAG, urlConvite);
            AsyncHttpClient clientMod = new AsyncHttpClient();
            clientMod.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
            clientMod.get(MainInvite.this, urlConvite, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // The body is decoded as UTF-8 only so that it can be logged; nothing else
                        // reads the reply.
                        String result = new String(response, "UTF-8");
                        FileLog.e(TAG, result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    FileLog.e(TAG, e.toString());
                    // A failed report closes the activity, which can happen while an alerta01
                    // dialog is still on screen.
                    finish();
                }
            });
        } catch (Exception a) {
            a.printStackTrace();
        }
    }

    /**
     * Shows a single OK button that reopens the send flow. The result of that flow then comes back
     * to onActivityResult again.
     */
    private void alerta(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainInvite.this);
        builder.setMessage(LocaleController.formatString("Z_SelecioneAmigosConvite", R.string.Z_SelecioneAmigosConvite));
        builder.setPositiveButton(LocaleController.formatString("OK", org.telegram.messenger.R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                onInviteClicked();
            }
        });
        alerta = builder.create();
        alerta.show();
    }

    /**
     * The positive button reopens the send flow, so each send of zero or one invitation returns
     * here. The loop continues until the user picks the negative button or sends to more than one
     * contact.
     */
    public void alerta01(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainInvite.this);
        builder.setMessage(msg);
        builder.setPositiveButton(LocaleController.formatString("Z_ConvirouUMS", R.string.Z_ConvirouUMS), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                onInviteClicked();
            }
        });
            // The negative button closes the activity without any further report.
            builder.setNegativeButton(LocaleController.formatString("Z_ConvirouUMN", R.string.Z_ConvirouUMN), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
        alerta = builder.create();
        alerta.show();
    }

}
