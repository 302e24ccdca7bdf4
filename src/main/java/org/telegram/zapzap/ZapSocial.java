/*
 * Links the signed-in messenger user to an account on a social server, driven by an AsyncTask
 * whose onPreExecute calls ZapSocial(). The first run after install sets a one-time preference
 * flag, logs the App out and reports the user to the update endpoint. Later runs either report the
 * existing social id or ask the lookup endpoint for a linked username. A found username leads to
 * sign-in; none leads to sign-up. The sign-in and sign-up callbacks call each other, and the
 * shared cadastroEnviado flag stops that from repeating.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import ru.ifsoft.network.R;
import ru.ifsoft.network.app.App;
import ru.ifsoft.network.util.CustomRequest;

public class ZapSocial{

    private SharedPreferences sharedPref;
    /**
     * Starts as "0", the same marker verifica treats as "no social account", and holds that value
     * until verifica stores the server's answer; signin sends whatever is here.
     */
    String meuUsername = "0";
    // Set once a sign-up was sent, so a sign-in that fails after it does not sign up again.
    boolean cadastroEnviado;
    String TAG = "ZapSocialClass";
    Context mContext;

    /**
     * Context is used for preferences, resources and as the owner of the HTTP requests.
     */
    public ZapSocial(Context telaPrincipal) {mContext = telaPrincipal;}

    /**
     * Each call builds a fresh task, since an AsyncTask instance can only be executed once. Call
     * it from a thread with a Looper, because ZapSocial() creates a Handler on that same thread
     * via onPreExecute.
     */
    public void ZapSocialExec() { new ZapSocialTask().execute();}

    public void ZapSocial()
    {
        try {
            FileLog.e(TAG, "Reinstalação zera REDE SOCIAL");

            // The flag is false only until the first branch below writes true, so the reset path
            // runs once per preferences store.
            boolean RedeZera = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("RedeZeaa22222abb", false);

            // Social session is reset once, the first time this runs after install
            if (RedeZera == false) {

                FileLog.e("ZapSocial", "ZEROU!!!");

                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("RedeZeaa22222abb", true).apply();

                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("updateFotoSocialA12", false).apply();

                // The update request below sends whatever social id App holds after this logout.
                ApplicationLoader.getInstance().logout();


                updateSocial();

            }
            else
            {

                FileLog.e(TAG, "Pegando dados...");


                // An id of 0 means App holds no social account, so the authorize-and-lookup path
                // runs; any other id is reported through updateSocial.
                if (App.getInstance().getId() == 0) {
                    try {
                        TLRPC.User currentUser = UserConfig.getCurrentUser();

                        FileLog.e(TAG, "*************************************************** INICIA SOCIAL");

                        // A Handler made with no arguments uses the current thread's Looper, so
                        // createSocial runs later on that thread, after the current message
                        // finishes.
                        Handler handlerB = new Handler();
                        handlerB.post(new Runnable() {
                            @Override
                            public void run() {
                                createSocial();
                            }
                        });

                    } catch (Exception ei) {
                        FileLog.e(TAG, "*************************************************** " + ei.toString());
                    }
                } else {
                    FileLog.e(TAG, "*************************************************** LOGADO");
                    FileLog.e(TAG, "*************************************************** " + App.getInstance().getId());

                    updateSocial();
                }
            }


        } catch (Exception e) {
            FileLog.e(TAG, e.toString());
        }
    }


    public void createSocial() {
        // The authorize request is only queued when online and App already holds a non-zero
        // account id; otherwise just the lookup below runs.
        if (App.getInstance().isConnected() && App.getInstance().getId() != 0) {
            CustomRequest jsonReq = new CustomRequest( Request.Method.POST, "http://social.example/api/v2/method/account.authorize", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // authorize returns whether the reply was accepted; only state 0 goes
                            // on to the location update and server report.
                            if (App.getInstance().authorize(response)) {
                                if (App.getInstance().getState() == 0) {
                                    App.getInstance().updateGeoLocation();

                                    updateSocial();

                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("clientId", "1");
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("gcm_regId", App.getInstance().getGcmToken());

                    return params;
                }


            };

            App.getInstance().addToRequestQueue(jsonReq);

        }
        // Runs on every call, whether or not a request was queued, and does not wait for the
        // authorize reply.
        verifica();
    }


    public void signin() {
        CustomRequest jsonReq = new CustomRequest( Request.Method.POST, "http://social.example/api/v2/method/account.signIn", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (App.getInstance().authorize(response)) {
                            // State 0 also reports to the update endpoint, while any state other
                            // than 0 or 2 only refreshes location, and state 2 does nothing.
                            if (App.getInstance().getState() == 0) {
                                App.getInstance().updateGeoLocation();
                                updateSocial();
                            }
                            else if (App.getInstance().getState() != 2){
                                App.getInstance().updateGeoLocation();
                            }
                        }
                        else
                        {
                            //ainda não tem cadastro
                            if (!cadastroEnviado) cadastro();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The username comes from verifica, and the password and clientId are the same
                // fixed values cadastro sends at sign-up.
                params.put("username", meuUsername);
                params.put("password", "123456");
                params.put("clientId", "1");

                return params;
            }


        };

        App.getInstance().addToRequestQueue(jsonReq);

    }

    public void cadastro () {
        // Set before the connectivity check, so even when offline a later failed sign-in will not
        // start another sign-up.
        cadastroEnviado = true;

        TLRPC.User currentUser = UserConfig.getCurrentUser();
        String fullname;
        // Example: first name "Ana" with last name "Souza" gives "Ana Souza"; a null last name
        // gives just "Ana".
        if ( currentUser.last_name == null){ fullname = currentUser.first_name; }else{ fullname = currentUser.first_name + " " +  currentUser.last_name; }
        String email = meuUsername + "@mail.example";
        String password = "123456";
        String language = Locale.getDefault().getLanguage();

        if (App.getInstance().isConnected()) {
            CustomRequest jsonReq = new CustomRequest( Request.Method.POST, "http://social.example/api/v2/method/account.signUp", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e(TAG, "E Malformed JSON: \"" + response.toString() + "\"");

                            // Sign-in is queued on every sign-up reply, success or not; because
                            // cadastroEnviado is already true, a failing sign-in here does not
                            // trigger a second sign-up.
                            signin();

                            if (App.getInstance().authorize(response)) {

                                Log.e(TAG, "D Malformed JSON: \"" + response.toString() + "\"");
                                App.getInstance().updateGeoLocation();

                            } else {
                                // Error codes 300 and 301 are dropped quietly; any other code logs
                                // the raw reply.
                                switch (App.getInstance().getErrorCode()) {
                                    case 300:
                                    case 301: {

                                        break;
                                    }

                                    default: { Log.e(TAG, "C Could not parse malformed JSON: \"" + response.toString() + "\""); }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failures are only logged, with no retry.
                    Log.e(TAG, "A Malformed JSON: \"" + error.toString() + "\"");
                    Log.e(TAG, "B Malformed JSON: \"" + error.getMessage() + "\"");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", meuUsername);
                    params.put("fullname", fullname);
                    params.put("password", password);
                    params.put("email", email);
                    params.put("language", language);
                    params.put("facebookId", "0");
                    params.put("clientId", "1");
                    params.put("gcm_regId", App.getInstance().getGcmToken());

                    return params;
                }


            };

            App.getInstance().addToRequestQueue(jsonReq);
        }
    }

    public void updateSocial(){
        try {

            App.getInstance().reload();

            TLRPC.User currentUser = UserConfig.getCurrentUser();

            String name = null;

            // Same name rule as cadastro: first name alone, or first and last joined by one space.
            if ( currentUser.last_name == null){ name = currentUser.first_name; }else{ name = currentUser.first_name + " " +  currentUser.last_name; }

            try {
                // The name is URL-encoded so spaces survive in the query string, e.g. "Ana Souza"
                // becomes "Ana+Souza"; the login value added below is not encoded.
                name = URLEncoder.encode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            long IDSocial = App.getInstance().getId();

            // Sends the display name, username, social id (0 if none) and messenger user id as GET
            // parameters to the host from Variaveis.
            String url_a ="https://" + Variaveis.LOAD_BALANCE_WEB_LOAD + "/update_social.php?fullname=" + name + "&login=" + currentUser.username + "&id_social=" + IDSocial + "&id_zap=" + currentUser.id;

            FileLog.e("UPDATESOCIAL", url_a);

            AsyncHttpClient client = new AsyncHttpClient();
            // Basic auth credentials come from Variaveis and are set per client, since each call
            // builds a new client.
            client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
            client.get(mContext, url_a, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {}

                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                    try {
                        String str = new String(responseBody, "UTF-8");

                        FileLog.e("UPDATESOCIAL", str);

                    } catch (Exception e) {
                        FileLog.e("UPDATESOCIAL", e.toString());
                    }
                }

                @Override
                public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                    FileLog.e("UPDATESOCIAL", error.toString());
                }
            });

        }catch (Exception e)
        {
        }
    }

    public void verifica(){
        try {

            TLRPC.User currentUser = UserConfig.getCurrentUser();

            // Looks up the social username linked to this messenger user id.
            String url_a ="https://" + Variaveis.LOAD_BALANCE_WEB_LOAD + "/get_social.php?id_zap=" + currentUser.id;

            Log.e(TAG, url_a);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
            client.get(mContext, url_a, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {}

                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                    try {
                        String str = new String(responseBody, "UTF-8");

                        Log.e(TAG, str);

                        // The whole body becomes the username, and the check below is exact, so
                        // only a body of exactly "0" counts as no linked account.
                        meuUsername = str;

                        if (meuUsername.equals("0"))
                        {
                            TLRPC.User currentUser = UserConfig.getCurrentUser();

                            // With no linked account, the messenger username is used for the new
                            // social account before signing up.
                            meuUsername = currentUser.username;

                            cadastro();
                        }
                        else
                        {
                            // A linked username goes straight to sign-in, which can still fall
                            // back to one sign-up if authorize fails.
                            signin();

                        }

                    } catch (Exception e) {
                        Log.e("UPDATESOCIAL ERRO", e.toString());
                    }
                }

                @Override
                public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                    Log.e("UPDATESOCIAL ERRO", error.toString());
                }
            });

        }catch (Exception e)
        {

        }
    }

    /**
     * doInBackground only logs and returns a fixed string, so the real work starts from
     * onPreExecute on the thread that called execute.
     */
    public class ZapSocialTask extends AsyncTask<Void,Integer,String> {

        @Override
        protected void onPreExecute() {
            FileLog.e(TAG, "onPreExecute...");
            // The account id stored in the named settings file is read here only to be logged; the
            // branch in ZapSocial() uses App's id instead.
            sharedPref = mContext.getSharedPreferences(mContext.getResources().getString(R.string.settings_file), Context.MODE_PRIVATE);

            long accountId = sharedPref.getLong(mContext.getResources().getString(R.string.settings_account_id), 0);

            FileLog.e(TAG, "ID Cache (ZapSocialClass) : " + String.valueOf(accountId));

            ZapSocial();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            try {

                FileLog.e(TAG, "doInBackground...");

            } catch (Exception e) {
                FileLog.e(TAG, "erro1: " + e.toString());
                e.printStackTrace();
            }

            return "Resposta!!";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            FileLog.e(TAG, "onProgressUpdate: " + progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Logs the fixed string returned by doInBackground; nothing else reacts to the task
            // finishing.
            FileLog.e(TAG, "onPostExecute: " + result);
        }
    }
}
