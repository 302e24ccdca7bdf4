/*
 * Runs an affiliate sign-up screen. It reads a referrer code from the default shared preferences,
 * and when none is stored it shows a notice whose dismissal closes the screen. Otherwise the form
 * is prefilled with the current user's name and phone, and the birth date comes from a date
 * picker. Pressing the register button disables it and calls cadastrar(), which checks both
 * password pairs locally and then posts the form with AsyncHttpClient. The JSON reply's status
 * picks between an error notice and a success notice that leads to MainActivity, and every exit
 * path restores the button to its enabled CADASTRAR state.
 */
package org.telegram.zapzap;

import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelbenix.zapzap.R;

import info.androidhive.navigationdrawer.activity.MainActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class ZapAfiliadosCadastroNew extends AppCompatActivity {

    final String TAG = "AFILIADOS";
    /**
     * Request code checked in onActivityResult; only a result carrying this code together with
     * RESULT_OK fills the email field.
     */
    int REQUEST_CODE = 999;

    EditText nome;
    EditText email;
    EditText data;
    /**
     * A TextView rather than an EditText, so the phone number copied from the current user is
     * shown, not typed.
     */
    TextView celular;
    /**
     * senha1/senha2 are the financial password and its confirmation; senha3/senha4 are the access
     * password and its confirmation, as the mismatch messages in cadastrar() show.
     */
    EditText senha1;
    EditText senha2;
    EditText login;
    EditText senha3;
    EditText senha4;

    /**
     * Each of these latches to true on the first focus change of its field (senha1, login, senha3)
     * and is never reset.
     */
    boolean aviso1 = false;
    boolean aviso2 = false;
    boolean aviso3 = false;

    /**
     * Referrer code from the UserAff preference; "0" stands for no referrer, and any other value
     * is sent to the server as the upline parameter.
     */
    String indicadoPor;

    /**
     * Current user from UserConfig; onCreate reads its name and phone without a null check.
     */
    TLRPC.User eu;
    Button cadastrar;

    /**
     * Created only in the valid branch of cadastrar(), so it stays null until then; every dismiss
     * call is guarded by a null check or a catch.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eu = UserConfig.getCurrentUser();

        setContentView(R.layout.afiliados_cadastro_new);

        ActionBar actionBar = getSupportActionBar();

        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);

        Context ctx = ZapAfiliadosCadastroNew.this;
        // The default "0" covers both a missing key and a stored "0"; both are treated as having
        // no referrer.
        indicadoPor = PreferenceManager.getDefaultSharedPreferences(ctx).getString("UserAff", "0");

        if (indicadoPor.equals("0")) {
                // Whichever button is pressed, closing the dialog fires the dismiss listener
                // below, which finishes the activity, so a user without a referrer cannot stay on
                // the form.
                new MaterialStyledDialog(this)

                        .setDescription("Para se cadastrar no sistema você precisa ser convidado por um afiliado.\nVocê pode encontrar um afiliado rapidamente no ZapWorld!")
                        .setIcon(Integer.valueOf(R.drawable.ic_action_af_afiliados))
                        .setPositive("Abrir ZapWorld", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })
                        .setNegative("OK", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })

                        .show().setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(android.content.DialogInterface dialog) {
                                finish();
                            }
                        });
        } else {
            // Subtitle built from HTML showing the referrer code in bold white.
            actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>Indicado por <b>"+ indicadoPor +"</b></font>"));
        }

        nome = (EditText) findViewById(R.id.nome);
        email = (EditText) findViewById(R.id.email);
        data = (EditText) findViewById(R.id.data);
        // Tapping the birth date field opens a Holo-styled date picker preset to the values below.
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onClick(View view) {
                int day = 1;
                int month = 1;
                int year = 1980;

                DatePickerDialog datePickerDialog = new DatePickerDialog(ZapAfiliadosCadastroNew.this, android.R.style.Theme_Holo_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // The picker reports the month zero-based, so one is added: picking 7 May
                        // 1990 gives i=1990, i1=4, i2=7 and the text "7/5/1990" in day/month/year
                        // order.
                        String date = i2 + "/" + (i1 + 1) + "/" + i;
                        data.setText(date);
                    }
                }, year, month, day);

                datePickerDialog.show();

            }
        });
        celular = (TextView) findViewById(R.id.celular);
        senha1 = (EditText) findViewById(R.id.senha1);
        senha1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!aviso1){
                    aviso1 = true;
                }
            }
        });
        senha2 = (EditText) findViewById(R.id.senha2);
        login = (EditText) findViewById(R.id.login);
        login.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!aviso2){
                    aviso2 = true;
                }
            }
        });
        senha3 = (EditText) findViewById(R.id.senha3);
        senha3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!aviso3){
                    aviso3 = true;
                }
            }
        });
        senha4 = (EditText) findViewById(R.id.senha4);

        String meuNome;

        // With a null last name only the first name is used, so no " null" suffix appears;
        // otherwise the two are joined by one space.
        if (eu.last_name == null) {
            meuNome = eu.first_name;
        } else {
            meuNome = eu.first_name + " " + eu.last_name;
        }

        nome.setText(meuNome);
        celular.setText(eu.phone);

        cadastrar = (Button) findViewById(R.id.cadastrar);
        cadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before the request stops repeated taps from posting the
                // form twice; cadastrar() re-enables it on every outcome.
                cadastrar.setEnabled(false);
                cadastrar.setText("Aguarde...");
                cadastrar();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Screen tracking is best effort: any exception from the tracker or the log is swallowed
        // so resuming never fails.
        try {
            ApplicationLoader.getInstance().trackScreenView(this.getClass().getCanonicalName());
            FileLog.e("NEWTRACKER", this.getClass().getCanonicalName());
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FileLog.e(TAG, "onLowMemory() -> clearImageCacheFu!!!");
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
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only after a valid submit, so the null check covers a screen closed
        // before that.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are added; only the home button is handled, in onOptionsItemSelected.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;

        switch(item.getItemId())

        {

            // The up arrow set in onCreate just closes this screen.
            case android.R.id.home:

                finish();

                retValue = true;

                break;

            default:

                retValue = super.onOptionsItemSelected(item);

                break;

        }

        return retValue;

    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Any other request code or a cancelled result leaves the email field unchanged; a
            // null Intent with matching codes throws and is caught below.
            if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                FileLog.e(TAG, "accountName: " + accountName);
                email.setText(accountName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows msg under the launcher icon header; pressing OK toggles the soft keyboard with
     * SHOW_FORCED.
     */
    public void aviso(String titulo, String msg) {
        new MaterialStyledDialog(ZapAfiliadosCadastroNew.this)
                .setDescription(msg)
                .setHeaderDrawable(org.telegram.messenger.R.drawable.ic_launcher)
                .setPositive(LocaleController.getString("OK", R.string.OK), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                })

                .show();
    }

    /**
     * Shows the server reply. When concluido is true, the given message is replaced by a fixed
     * success text and OK opens MainActivity and finishes this screen; otherwise OK only closes
     * the dialog, so the form stays open for correction.
     */
    public void avisoCadastro(String titulo, String msg, final boolean concluido) {
        int cabecalho = org.telegram.messenger.R.drawable.ic_launcher;
        if (concluido) {
            cabecalho = org.telegram.messenger.R.drawable.ic_launcher;
            msg = "Cadastro concluído com sucesso! Entre com seu usuário e senha no sistema.";
        }
        new MaterialStyledDialog(ZapAfiliadosCadastroNew.this)
                .setTitle(titulo)
                .setDescription(msg)
                .setHeaderDrawable(cabecalho)
                .setPositive(LocaleController.getString("OK", R.string.OK), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (concluido) {
                            Intent socialIntent = new Intent(ZapAfiliadosCadastroNew.this, MainActivity.class);
                            startActivity(socialIntent);
                            finish();
                        }
                    }
                })

                .show();
    }

    /**
     * Called on the main thread from the button click. Only a form whose two password pairs each
     * match reaches the network.
     */
    public void cadastrar() {

        try {

            // A financial password mismatch clears both financial fields and re-enables the
            // button; the access pair is checked only once this pair matches.
            if (!senha1.getText().toString().equals(senha2.getText().toString())){
                aviso("Senhas diferentes", "As senhas financeiras são diferentes!");
                senha1.setText("");
                senha2.setText("");
                cadastrar.setEnabled(true);
                cadastrar.setText("CADASTRAR");
            } else if (!senha3.getText().toString().equals(senha4.getText().toString())){
                aviso("Senhas diferentes", "As senhas de acesso são diferentes!");
                senha3.setText("");
                senha4.setText("");
                cadastrar.setEnabled(true);
                cadastrar.setText("CADASTRAR");
            } else {

                // Built non-cancelable, so back presses and outside taps cannot close it; it is
                // dismissed from both response callbacks.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(LocaleController.getString("Z_Aguarde", R.string.Z_Aguarde));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);

                RequestParams params = new RequestParams();

                // Values go in as the fields' current text; plan is always "1" and upline carries
                // the referrer code.
                params.put("cellphone", celular.getText());
                params.put("birthDate", data.getText());
                params.put("email", email.getText());
                params.put("login", login.getText());
                params.put("upline", indicadoPor);
                params.put("name", nome.getText());
                params.put("financialPassword", senha1.getText());
                params.put("password", senha3.getText());
                params.put("plan", "1");

                // The host comes from Variaveis.AWS_URL_PRIVATEHOST and is always reached over
                // HTTPS.
                String url = "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/afiliados/cadastro/criav2.php";
                AsyncHttpClient client = new AsyncHttpClient();
                // The post is asynchronous: this method returns at once, and the handler below
                // restores the button when the server answers or the request fails.
                client.post(url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when response HTTP status is "200 OK"
                        try {
                            // The body is decoded as UTF-8 and expected to be one JSON object
                            // holding status and message.
                            String str = new String(response, "UTF-8");
                            FileLog.e(TAG, str);

                            // Wrapping the body in brackets turns a single object into a
                            // one-element array, so the loop runs once:
                            // {"status":"1","message":"x"} becomes [{...}] and yields one success
                            // dialog.
                            JSONArray ja = new JSONArray("["+str+"]");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                FileLog.e(TAG, "status : "+jo.getString("status"));
                                FileLog.e(TAG, "message : "+jo.getString("message"));
                                String status = jo.getString("status");
                                String message = jo.getString("message");
                                // Only the exact string "0" counts as an error; any other status,
                                // such as "1", is taken as success.
                                if (status.equals("0")) {
                                    avisoCadastro("Erro", message, false);
                                } else {
                                    avisoCadastro("Concluído!", message, true);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            FileLog.e(TAG, "er0: "+e.toString());
                        }
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }

                        // The button is restored even after success, since the success dialog's OK
                        // is what leaves the screen.
                        cadastrar.setEnabled(true);
                        cadastrar.setText("CADASTRAR");
                    }

                    // No dialog is shown on failure; the error is only logged and the button
                    // becomes active again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                        FileLog.e(TAG, "er1: "+e.toString());
                        cadastrar.setEnabled(true);
                        cadastrar.setText("CADASTRAR");

                        try {
                            progressDialog.dismiss();
                        } catch (Exception err) {
                        }

                    }
                });

            }

        } catch (Exception e) {
            // Catches anything thrown while building or sending the request and puts the button
            // back so the form can be submitted again.
            cadastrar.setEnabled(true);
            cadastrar.setText("CADASTRAR");
            FileLog.e(TAG, "er2: "+e.toString());
            try {
                progressDialog.dismiss();
            } catch (Exception err) {
            }
        }

    }

}
