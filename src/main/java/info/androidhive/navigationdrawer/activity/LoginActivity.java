/*
 * Wallet login screen. It checks the email and password fields, posts them with the current
 * messenger user's id and phone to the wallet endpoint, and stores the returned balance, uid,
 * addresses and labels in ApplicationLoader. On success it finishes and opens MainActivity with an
 * autoLogin flag. The click handler calls login, which shows a progress dialog and calls
 * sendLogin. The response callbacks close that dialog and re-enable the button that login
 * disabled. The sign-up link instead opens MainActivity on the wallet sign-up page.
 */
package info.androidhive.navigationdrawer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.pelbenix.zapzap.R;
import com.pelbenix.zapzap.ZapConstants;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private static final int REQUEST_SIGNUP = 0;

    EditText _emailText;
    EditText _passwordText;
    Button _loginButton;
    TextView _signupLink;
    /**
     * Messenger user read once in onCreate; sendLogin reads its id and phone for the request.
     */
    TLRPC.User eu;
    /**
     * Created in login and dismissed by the response callbacks. It stays null if sendLogin runs
     * without login, which is why the dismiss calls sit inside try blocks.
     */
    ProgressDialog progressDialog;

    /**
     * Last values parsed from the server response; each JSON object in the array overwrites them,
     * so the last object wins.
     */
    String saldo_btc;
    String enderecos;
    String labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zapwallet_login);
        initToolbar();

        eu = UserConfig.getCurrentUser();

        _emailText=(EditText) findViewById(R.id.input_email);
        _passwordText=(EditText) findViewById(R.id.input_password);
        _loginButton=(Button) findViewById(R.id.btn_login);
        _signupLink=(TextView) findViewById(R.id.link_signup);

        // Once a wallet email is stored, the field is filled and locked, so only the password can
        // be entered.
        if (ApplicationLoader.getInstance().getEmailWallet()!=null) {
            _emailText.setText(ApplicationLoader.getInstance().getEmailWallet());
            _emailText.setEnabled(false);
        }
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the wallet sign-up page in MainActivity

                Intent socialIntent   = new Intent(LoginActivity.this,MainActivity.class);
                // MainActivity receives the full sign-up address in the "abrirUrl" extra; this
                // screen finishes so back does not return to it.
                socialIntent.putExtra("abrirUrl", ZapConstants.loadWallet("sign-up"));

                startActivity(socialIntent);
                finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics failures are swallowed, so screen tracking can never stop the screen from
        // resuming.
        try {

            String classe = getClass().getCanonicalName();
            Tracker t = ApplicationLoader.getInstance().getTracker(
                    ApplicationLoader.TrackerName.APP_TRACKER);
            t.setScreenName(classe);
            t.send(new HitBuilders.ScreenViewBuilder().build());

            FileLog.e("NEWTRACKER", classe);

        }catch (Exception e) {

        }

    }

    private void initToolbar() {
        ActionBar actionBar = getSupportActionBar();

        assert actionBar != null;
        actionBar.setTitle("Login");

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
    }
    /**
     * The toolbar up arrow closes only this screen. Other items fall through to the superclass,
     * whose result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    public void sendLogin(final String email, final String password){

        FileLog.e("ZAPWALLET", "Inicia: ");

        // A persistent cookie store keeps any cookies the server sets across requests and app
        // restarts.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);

        RequestParams params = new RequestParams();

        params.put("token", ZapConstants.token);
        params.put("user", email);
        params.put("pass", password);
        params.put("user_id", (eu).id);
        params.put("phone", ((eu)).phone);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(myCookieStore);
        // Requests give up after 5000 ms and go to onFailure.
        client.setTimeout(5000);
        client.post(this, ZapConstants.loadWallet("api/data.php"), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Runs before the response is parsed, so the button and dialog are reset even when
                // parsing later fails.
                try {
                    _loginButton.setEnabled(true);
                    progressDialog.dismiss();

                } catch (Exception e) {

                }
                try {

                    String response = new String(responseBody, "UTF-8");
                    FileLog.e("ZAPWALLET", response);

                    // The body "0" is the server's rejection; anything else is treated as a JSON
                    // array of account objects.
                    if (response.equals("0")) {
                        onLoginFailed();
                    } else {
                        // Credentials are stored before the JSON is parsed. A parse error later
                        // leaves them stored, while the catch below resets uid to 0.
                        ApplicationLoader.getInstance().setUserWallet(email);
                        ApplicationLoader.getInstance().setPassWallet(password);


                        ApplicationLoader.getInstance().getEnderecos();

                        JSONArray ja = new JSONArray(response);
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = (JSONObject) ja.getJSONObject(i);
                            FileLog.e("LoginActivity", jo.getString("login"));
                            FileLog.e("LoginActivity", jo.getString("saldo_btc"));
                            FileLog.e("LoginActivity", jo.getString("enderecos"));

                            // uid arrives as a string and is parsed. A non-numeric value throws
                            // and lands in the catch block.
                            ApplicationLoader.getInstance().setUid(Integer.parseInt(jo.getString("uid")));

                            saldo_btc = jo.getString("saldo_btc");
                            enderecos = jo.getString("enderecos");
                            labels = jo.getString("labels");

                            ApplicationLoader.getInstance().setSaldoBTC(saldo_btc);
                            ApplicationLoader.getInstance().setSaldoBTCPend(jo.getString("saldo_pendente"));

                            FileLog.e("ZAPWALLET", "saldo_btc: " +jo.getString("saldo_btc"));
                            FileLog.e("ZAPWALLET", "saldo_pendente: " +jo.getString("saldo_pendente"));

                            // A comma means several addresses in a JSON-style list text. Brackets
                            // and quotes are stripped and the rest is split by hand instead of
                            // parsed as JSON.
                            if (enderecos.contains(","))
                            {
                                ArrayList<String> ends = new ArrayList<String>();
                                ArrayList<String> labs = new ArrayList<String>();

                                enderecos = enderecos.replace("[", "");
                                enderecos = enderecos.replace("]", "");
                                enderecos = enderecos.replace("\"", "");

                                labels = labels.replace("[", "");
                                labels = labels.replace("]", "");
                                labels = labels.replace("\"", "");


                                String[] separated = enderecos.split(",");
                                // The -1 limit keeps trailing empty labels. For example, labels
                                // ["x",""] become x, and split to {"x",""}, whereas the default
                                // limit would give only {"x"}.
                                String[] separated_lab = labels.split(",", -1);


                                for (int idx = 0; idx < separated.length; idx++) {

                                    FileLog.e("LoginActivity", separated[idx]);
                                    ends.add(separated[idx]);
                                    // Pads with "" when there are fewer labels than addresses, so
                                    // both lists always have the same length and stay aligned by
                                    // index.
                                    labs.add(idx < separated_lab.length ? separated_lab[idx] : "");
                                }

                                ApplicationLoader.getInstance().setEnderecos(ends);
                                ApplicationLoader.getInstance().setLabels(labs);

                            } else if (enderecos.contains("[")) {

                                ArrayList<String> ends = new ArrayList<String>();
                                ArrayList<String> labs = new ArrayList<String>();

                                enderecos = enderecos.replace("[", "");
                                enderecos = enderecos.replace("]", "");
                                enderecos = enderecos.replace("\"", "");

                                labels = labels.replace("[", "");
                                labels = labels.replace("]", "");
                                labels = labels.replace("\"", "");

                                ends.add(enderecos);
                                labs.add(labels);
                                ApplicationLoader.getInstance().setEnderecos(ends);
                                ApplicationLoader.getInstance().setLabels(labs);

                            } else {
                                // No list markers means no addresses, and both stored lists are
                                // cleared to null.
                                ApplicationLoader.getInstance().setEnderecos(null);
                                ApplicationLoader.getInstance().setLabels(null);
                            }
                        }

                        // The screen closes before MainActivity starts; the autoLogin extra tells
                        // MainActivity that this login just succeeded.
                        finish();
                        Intent socialIntent   = new Intent(LoginActivity.this,MainActivity.class);


                        socialIntent.putExtra("autoLogin",true);

                        startActivity(socialIntent);

                    }

                } catch (Exception e) {

                    // Any parse or storage error clears the uid and shows the localized login
                    // error instead of navigating.
                    FileLog.e("ZAPWALLET", e.toString());
                    ApplicationLoader.getInstance().setUid(0);
                    Toast.makeText(LoginActivity.this, LocaleController.getString("Z_WalletErroLogin", R.string.Z_WalletErroLogin), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and timeouts only log and reset the button and dialog; no message
                // is shown to the user.
                FileLog.e("ZAPWALLET", error.toString());

                try {
                    _loginButton.setEnabled(true);
                    progressDialog.dismiss();

                } catch (Exception e) {

                }
            }

        });


    }
    public void login() {
        Log.d(TAG, "Login");

        if (!validate()) {
            onLoginFailed();
            return;
        }

        // Disabling the button blocks duplicate submissions until a response callback or
        // onLoginFailed enables it again.
        _loginButton.setEnabled(false);

        progressDialog = new ProgressDialog(LoginActivity.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(LocaleController.getString("Z_WalletAutenticando", R.string.Z_WalletAutenticando));
        progressDialog.show();

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        sendLogin(email, password);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_SIGNUP is 0. This screen closes only when that request returns RESULT_OK.
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // send the app to the background instead of closing this screen
        moveTaskToBack(true);
    }

    public void onLoginSuccess() {
        _loginButton.setEnabled(true);
        finish();
    }

    /**
     * Called both for a failed validation and for a "0" server response; in each case the button
     * becomes usable again.
     */
    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        _loginButton.setEnabled(true);
    }

    /**
     * Both fields are always checked, so both error hints can show at once. An error is cleared by
     * setting it to null once its field is valid.
     */
    public boolean validate() {
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        // The empty check comes first, so the email pattern is only tried on non-empty input.
        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("enter a valid email address");
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty()) {
            _passwordText.setError("enter a password");
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }
}
