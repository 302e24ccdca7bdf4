/*
 * Shows the affiliate login screen and decides whether the current messaging user is already
 * signed in to the affiliate back office. On creation it shows a loading state and calls
 * zapAfiliados, which fetches the affiliate record for the user's phone number, stores plan and
 * login in ApplicationLoader and preferences, prefills the username, syncs the login through
 * gravaUserAff and only then loads minhaUrl into the WebView. When a page finishes loading while
 * entrada is true, injected JavaScript hands the page HTML to MyJavaScriptInterface, which reads a
 * "logged" flag and opens MainActivity if it is "1". executaLogin sets entrada back to true and
 * posts the typed credentials, so the resulting page is inspected the same way. Preference keys
 * "UserEu", "UserAff" and "bemvindoLoginAAA" carry state between this screen and later launches.
 */
package org.telegram.zapzap;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import info.androidhive.navigationdrawer.activity.MainActivity;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.zapzap.go.ZapMapaAfiliados;
import org.telegram.zapzap.go.ZapSlides;

public class ZapAfiliadosLogin extends AppCompatActivity {

    /**
     * Tag passed to every FileLog call in this activity.
     */
    final String TAG = "AFILIADOS";

    WebView webView;
    String minhaUrl;
    CircleImageView atendente;
    ImageView member_imview;
    /**
     * Written by the background thread started in MyJavaScriptInterface.processHTML; the last
     * parsed "logged" value wins.
     */
    boolean logado;
    /**
     * Gates onPageFinished: while true the next finished page is read through the injected script,
     * after which it turns false. It starts true so the first page loaded is inspected, and
     * executaLogin sets it true again before each post.
     */
    boolean entrada = true;

    Button login_button;
    Button cadastrar_button;

    EditText username_edtext;
    EditText passwd_edtext;
    TextView forgot_passwd_tv;
    ScrollView scrollview;
    View view;

    TLRPC.User eu;
    ProgressDialog ZapDialog;


    AVLoadingIndicatorView telacarregando;
    RelativeLayout telalogin;

    /**
     * Affiliate login cached under the "UserEu" preference; "0" is the value used for "no login
     * known".
     */
    String UserEu;
    String UserAff;
    String cadastroNome;
    String cadastroLogin;
    String cadastroEmail;
    String cadastroSenha;
    String cadastroSenhaFin;
    String cadastroSenha1;
    String cadastroSenhaFin1;
    String cadastroNascimento;
    String cadastroAfiliado;

    /**
     * Checks an affiliate id against the remote customers endpoint. A non-"0" id in the reply
     * stores the id under "UserAff", which later lets the register button proceed, and moves to
     * MainActivity; an id of "0" or any parse failure shows the "user does not exist" toast.
     */
    public void avancaCadastro(String id_afiliado) {

        AsyncHttpClient clientMod = new AsyncHttpClient();
        String localUrl = "https://affiliates.example/ws/customers/" + id_afiliado + "/id";
        clientMod.get(this, localUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                String str = null;
                try {
                    str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG, "result: " + str);
                    // The body is wrapped in brackets so a single JSON object parses as a
                    // one-element array. For a body like {"id":"42","status":...} the loop runs
                    // once, sees "42" and stores the id; if the body is already an array, the
                    // element is an array, getJSONObject throws and the catch shows the toast.
                    JSONArray ja = new JSONArray("[" + str + "]");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        FileLog.e(TAG, jo.getString("status"));
                        FileLog.e(TAG, jo.getString("id"));
                        if(!jo.getString("id").equals("0")){
                            PreferenceManager.getDefaultSharedPreferences(ZapAfiliadosLogin.this).edit().putString("UserAff", id_afiliado).apply();
                            Intent socialIntent = new Intent(ZapAfiliadosLogin.this, MainActivity.class);
                            startActivity(socialIntent);
                            finish();
                        }else{
                            Toast.makeText(ZapAfiliadosLogin.this,"Usuário não existe!",Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Also reached when "status" or "id" is missing, because getString throws for
                    // absent keys.
                    Toast.makeText(ZapAfiliadosLogin.this,"Usuário não existe!",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is only logged; no message is shown and the screen stays as it
                // is.
                FileLog.e(TAG, "error: " + error.toString());
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current user supplies the phone number used to build minhaUrl below.
        eu = UserConfig.getCurrentUser();

        setContentView(R.layout.afiliados_login);


        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);

        atendente = (CircleImageView) findViewById(R.id.atendente);
        forgot_passwd_tv = (TextView) findViewById(R.id.forgot_passwd_tv);
        member_imview = (ImageView) findViewById(R.id.member_imview);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        view = (View) findViewById(R.id.view);

        forgot_passwd_tv.setText("Faça seu login ou cadastre-se");

        telacarregando = (AVLoadingIndicatorView) findViewById(R.id.telacarregando);
        telalogin = (RelativeLayout) findViewById(R.id.telalogin);

        username_edtext = (EditText) findViewById(R.id.username_edtext);
        passwd_edtext = (EditText) findViewById(R.id.passwd_edtext);
        // Makes the keyboard action on the password field show "done" instead of moving to another
        // field.
        passwd_edtext.setImeOptions(EditorInfo.IME_ACTION_DONE);


        atendente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens an in-app join link through the system intent resolver.
                Intent browserIntentB = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://join?invite=AAAAAEJEJE9tUwsjYVw_Mw"));
                startActivity(browserIntentB);
            }
        });


        // The loading state set here is cleared only by escondeDialog in onPageFinished, so it
        // lasts until the WebView finishes its first page.
        mostraDialog();

        getIntent().getExtras();


        webView = (WebView) findViewById(R.id.webViewLogin);
        // Built now but loaded only at the end of zapAfiliados' success handler.
        minhaUrl = "https://backoffice.example/ws/customers/" + eu.phone;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT, the name the injected
        // script in onPageFinished calls.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            public void onPageFinished(WebView view, String url) {
                FileLog.e(TAG, "onPageFinished...:" + url);
                if(entrada) {
                    // Serializes the whole html element back into a string and passes it to
                    // processHTML; the script runs in the page, so the Java callback receives the
                    // content after the page's own scripts have run.
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    entrada = false;
                }else{
                    // Any page that finishes while entrada is false closes this screen and opens
                    // MainActivity.
                    finish();
                    Intent socialIntent = new Intent(ZapAfiliadosLogin.this, MainActivity.class);
                    startActivity(socialIntent);
                }
                // Runs in both branches, so the loading indicator is hidden after every finished
                // page.
                escondeDialog();
            }
        });


        // Starts the lookup chain; if the request fails, onFailure only logs, minhaUrl is never
        // loaded and the loading indicator stays visible.
        zapAfiliados();

        login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executaLogin();
            }
        });


        cadastrar_button = (Button) findViewById(R.id.cadastrar_button);
        cadastrar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" is the default when avancaCadastro has never stored an affiliate id, and it
                // means the user has no inviter yet.
                UserAff = PreferenceManager.getDefaultSharedPreferences(ZapAfiliadosLogin.this).getString("UserAff", "0");
                FileLog.e(TAG, "LINK de Afiliado: " + UserAff);
                if (UserAff.equals("0")) {
                    new MaterialStyledDialog(ZapAfiliadosLogin.this)
                            .setDescription("Para se cadastrar no sistema você precisa ser convidado por um afiliado.\nVocê pode encontrar um afiliado rapidamente no ZapWorld!")
                            .setIcon(R.drawable.ic_action_af_afiliados)
                            .setPositive("Abrir ZapWorld", new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Opens the affiliate map limited to affiliates, where the
                                    // user can find someone to invite them.
                                    Intent i = new Intent(ZapAfiliadosLogin.this, ZapMapaAfiliados.class);
                                    i.putExtra("somenteAfiliados", true);
                                    startActivity(i);
                                }
                            })
                            .setNegative("OK", new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                } else {
                    // With an inviter id stored, registration goes straight to the sign-up screen
                    // and this screen closes.
                    Intent socialIntent = new Intent(ZapAfiliadosLogin.this, ZapAfiliadosCadastroNew.class);
                    startActivity(socialIntent);
                    finish();
                }

            }
        });

        // First-run flag: it is written before the tooltip is shown, so the tour appears only on
        // the first visit even if the user leaves mid-way.
        boolean bemvindoLogin = PreferenceManager.getDefaultSharedPreferences(ZapAfiliadosLogin.this).getBoolean("bemvindoLoginAAA", false);
        if (!bemvindoLogin) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bemvindoLoginAAA", true).apply();
            informacoes2();
        }


    }

    /**
     * Posts the typed id and password to the login endpoint inside the WebView, so any session
     * cookies land in the WebView's own store. Setting entrada first makes the returned page go
     * through processHTML.
     */
    public void executaLogin() {
        mostraDialog();
        entrada = true;
        String url = "https://backoffice.example/login";
        // Uri.encode percent-encodes each value, so "a b&c" becomes "a%20b%26c" and cannot break
        // the form fields.
        String postData = "id=" + Uri.encode(username_edtext.getText().toString()) + "&password=" + Uri.encode(passwd_edtext.getText().toString());

        webView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
        FileLog.e(TAG, "url..." + url);
        // Only the id is logged; the password is left out of the log.
        FileLog.e(TAG, "postData...id=" + username_edtext.getText());


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking failures are swallowed so they cannot stop the screen from resuming.
        try {
            ApplicationLoader.getInstance().trackScreenView("Afiliados - Login");
            FileLog.e("NEWTRACKER", getClass().getSimpleName());
        } catch (Exception e) {
        }

    }

    @Override  public void onLowMemory() {
        super.onLowMemory();
        FileLog.e(TAG,"onLowMemory() -> clearImageCacheFu!!!");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Loading state: shows the spinner, hides the member image and swaps the hint text.
     */
    public void mostraDialog() {
        telacarregando.setVisibility(View.VISIBLE);
        member_imview.setVisibility(View.GONE);
        forgot_passwd_tv.setText("Carregando...");
    }

    /**
     * Reverses mostraDialog and restores the original hint text.
     */
    public void escondeDialog() {
        telacarregando.setVisibility(View.GONE);
        member_imview.setVisibility(View.VISIBLE);
        forgot_passwd_tv.setText("Faça seu login ou cadastre-se");
    }

    // GERENCIAMENTO DA ACTINBAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Each of the three items gets a black foreground span across its whole title, so the
        // titles render black whatever the menu theme color is.
        getMenuInflater().inflate(R.menu.menu_afiliados, menu);

        MenuItem liveitem1 = menu.findItem(R.id.menu1);
        SpannableString s1 = new SpannableString(liveitem1.getTitle().toString());
        s1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s1.length(), 0);
        liveitem1.setTitle(s1);

        MenuItem liveitem2 = menu.findItem(R.id.menu2);
        SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
        s2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s2.length(), 0);
        liveitem2.setTitle(s2);

        MenuItem liveitem4 = menu.findItem(R.id.menu4);
        SpannableString s4 = new SpannableString(liveitem4.getTitle().toString());
        s4.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s4.length(), 0);
        liveitem4.setTitle(s4);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow, drawn as a close icon in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu2:
                Intent socialIntent = new Intent(ZapAfiliadosLogin.this, ZapSlides.class);
                startActivity(socialIntent);
                break;
            case R.id.menu1:

                String idYoutube = "8pR54lcOR1A";

                // The app-specific scheme is tried first; if no app handles it, startActivity
                // throws ActivityNotFoundException and the same video opens in the browser.
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + idYoutube));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + idYoutube));
                try {
                    startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(webIntent);
                }
                break;
            case R.id.menu4:
                // Replays the tooltip tour that is shown automatically on the first visit.
                informacoes2();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    /**
     * Fetches the affiliate record for the current user's phone number and spreads it into
     * ApplicationLoader, preferences and the username field. It always ends by loading minhaUrl
     * after a successful HTTP reply, whatever the body held.
     */
    public void zapAfiliados() {
        TLRPC.User eu = UserConfig.getCurrentUser();
        AsyncHttpClient client = new AsyncHttpClient();
        String Url = "https://affiliates.example/ws/customers/" + eu.phone;
        client.get(this, Url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                String str = null;
                try {
                    str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG, str);
                    // Same bracket wrapping as in avancaCadastro: a single object becomes a
                    // one-element array.
                    JSONArray ja = new JSONArray("[" + str + "]");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        FileLog.e(TAG, jo.getString("login"));
                        FileLog.e(TAG, jo.getString("plan_id"));
                        // Integer.parseInt throws NumberFormatException for a non-numeric plan_id,
                        // which sends control to the catch and resets plan to 0 and login to "0".
                        ApplicationLoader.getInstance().setMeuPlano(Integer.parseInt(jo.getString("plan_id")));
                        ApplicationLoader.getInstance().setMeuLogin(jo.getString("login"));
                        // The same plan_id value sets both the plan and the affiliate type.
                        ApplicationLoader.getInstance().setTipoAfiliado(Integer.parseInt(jo.getString("plan_id")));
                        PreferenceManager.getDefaultSharedPreferences(ZapAfiliadosLogin.this).edit().putString("UserEu", jo.getString("login")).apply();
                        // Syncs the found login to the other server once per parsed object, which
                        // is once for a single-object body.
                        gravaUserAff(jo.getString("login"));
                    }
                } catch (Exception e) {
                    // Any missing field or parse error leaves the user treated as having no
                    // affiliate account.
                    FileLog.e(TAG, e.toString());
                    ApplicationLoader.getInstance().setMeuPlano(0);
                    ApplicationLoader.getInstance().setMeuLogin("0");
                    PreferenceManager.getDefaultSharedPreferences(ZapAfiliadosLogin.this).edit().putString("UserEu", "0").apply();
                }
                    // apply() updates the in-memory preferences at once, so this read sees the
                    // value written just above.
                    UserEu = PreferenceManager.getDefaultSharedPreferences(ZapAfiliadosLogin.this).getString("UserEu", "0");
                    if (!UserEu.equals("0")) {
                        // Prefills the username only when a real login is known; "0" leaves the
                        // field empty.
                        username_edtext.setText(UserEu);
                    }

                // Loading this page triggers the first onPageFinished, which reads its HTML
                // through HTMLOUT.
                webView.loadUrl(minhaUrl);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e(TAG, error.toString());
            }
        });

    }



    /**
     * Tooltip above the username field listing what logging in gives access to; it is the second
     * and last step of the tour that informacoes2 starts.
     */
    public void informacoes() {
        new SimpleTooltip.Builder(this)
                .anchorView(username_edtext)
                .text("Faça seu Login para:\n1. Fazer a tarefa diária\n2. Ver seus Ganhos\n3. Ver sua rede de afiliados\n4. Anunciar\n5. Solicitar Saque e muito mais! ")
                .gravity(Gravity.TOP)
                .animated(true)
                .transparentOverlay(false)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {

                    }
                })
                .build()
                .show();


        // Hides the keyboard so it does not cover the tooltip.
        hideKeyboard();

    }

    /**
     * First tooltip of the tour, anchored to the register button; dismissing it opens the
     * informacoes tooltip.
     */
    public void informacoes2() {
        new SimpleTooltip.Builder(this)
                .anchorView(cadastrar_button)
                .text("Participe do nosso programa de afiliados:\n1. Faça seu cadastro\n2. Escolha seu plano\n3. Convide seus amigos\n4. Ganhe Pontos todos os dias\n5. Troque seus pontos por dinheiro\n6. Compartilhe essa idéia")
                .gravity(Gravity.TOP)
                .animated(true)
                .transparentOverlay(false)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                        informacoes();
                    }
                })
                .build()
                .show();


        hideKeyboard();

    }

    /**
     * Tooltip above the assistant avatar explaining that tapping it opens the virtual assistant.
     */
    public void informacoes3() {
        new SimpleTooltip.Builder(this)
                .anchorView(atendente)
                .text("Clique aqui para falar com a atendente virtual. Com ela você tira dúvidas e tem diversos atalhos do sistema!")
                .gravity(Gravity.TOP)
                .animated(true)
                .transparentOverlay(false)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {

                    }
                })
                .build()
                .show();


        hideKeyboard();

    }


    /**
     * The focused view's window token is needed to hide the keyboard; with nothing focused there
     * is no window to target and nothing is done.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Bridge object the WebView exposes as HTMLOUT; its method is called from page JavaScript.
     */
    public class MyJavaScriptInterface {

        /**
         * Called on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        public void processHTML(final String html) {
            try {
                // substring throws when the HTML is shorter than 50 characters; the catch only
                // skips this log line.
                FileLog.e(TAG, "processed HTML: " + html.substring(0, 50));
            } catch (Exception e) {
            }

            // reads the login status from the page content on a background thread
            Thread OauthFetcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Html.fromHtml drops the tags and keeps the text, which is expected to be the
                    // JSON body the endpoint returns.
                    String oAuthDetails = Html.fromHtml(html).toString();

                    try {
                        FileLog.e(TAG, "HTML ----->>>>>>>> " + oAuthDetails.substring(0, 50));
                    } catch (Exception e) {
                    }

                    try {
                        // Example: page text {"logged":"1"} becomes a one-element array, the loop
                        // reads "1" and logado becomes true; any other value sets it false.
                        JSONArray ja = new JSONArray("[" + oAuthDetails + "]");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            FileLog.e(TAG, jo.getString("logged"));
                            if (jo.getString("logged").equals("1")) {
                                logado = true;
                            } else {
                                logado = false;
                            }
                        }

                    } catch (JSONException e) {
                        // Text that is not JSON, or has no "logged" key, throws JSONException here
                        // and counts as not logged in.
                        e.printStackTrace();
                        logado = false;
                    }


                    FileLog.e(TAG, "Logado Novo: " + logado);


                    if (!logado) {

                        // The global flag records the result so other screens can read the
                        // affiliate login state.
                        ApplicationLoader.getInstance().setlogadoAfiliado(false);
                    } else {
                        ApplicationLoader.getInstance().setlogadoAfiliado(true);

                        // Logged in: this screen is replaced by MainActivity.
                        Intent socialIntent = new Intent(ZapAfiliadosLogin.this, MainActivity.class);
                        startActivity(socialIntent);
                        finish();

                    }

                }
            });

            // The thread is started and not kept, so nothing waits on it or stops it.
            OauthFetcher.start();
        }
    }

    /**
     * Links the affiliate login to the current user's numeric id on the server named by
     * Variaveis.AWS_URL_PRIVATEHOST. The reply is only logged and never changes app state.
     */
    public void gravaUserAff(String login) {

        TLRPC.User eu = UserConfig.getCurrentUser();
        String url = "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/sync_af.php?login=" + login + "&id=" + eu.id;
        FileLog.e(TAG, url);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                String str = null;
                try {
                    // The body is decoded only to be logged; it is not parsed.
                    str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG, str);

                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure is only logged; zapAfiliados does not depend on this call finishing.
                FileLog.e(TAG, error.toString());
            }
        });

    }


}
