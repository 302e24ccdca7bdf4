package org.telegram.zapzap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.zapzap.ganhos.CustomAdapter;
import org.telegram.zapzap.ganhos.DataModel;

public class Ganhos  extends AppCompatActivity {

    /**
     * Current user. Every request URL includes its id, so all three requests need a logged-in
     * user.
     */
    TLRPC.User eu;
    /**
     * The single progress dialog reference. Each showZapDialog call replaces it, so hideZapDialog
     * dismisses only the most recently created dialog.
     */
    AlertDialog novoDialog;

    // GERAIS
    String TAG                  = "GANHOS";
    /**
     * Server values from getCarteira, kept as strings. Each holds "0" until a response is parsed,
     * and each new response overwrites it.
     */
    String carteiraValue        = "0";
    String valorValue           = "0";
    String btcValue             = "0";
    String taxValue             = "0";
    String tipoTarifa           = "0";
    String btc_tarifa           = "0";
    String taxaDolar            = "0";
    String btc_sem_tarifa       = "0";
    /**
     * App version name, sent as the v query parameter on every request. It stays "0" if the
     * package lookup in onCreate fails.
     */
    String version              = "0";

    //VIEWS
    Button salvar;
    Button ajuda;
    Button bot;
    FancyButton tranferir;
    FancyButton recarga;
    EditText carteira;
    TextView receber;
    TextView aviso;
    TextView val_dolar;
    TextView val_btc;
    TextView val_btc_taxa;
    TextView val_dolar_taxa;


    /**
     * Static adapter, replaced with a new CustomAdapter on every successful getValue response.
     */
    private static CustomAdapter adapter;
    /**
     * Rebuilt on each getValue response in the same order as the adapter rows. The item click
     * listener looks up rows here by position, so the two must stay in step.
     */
    ArrayList<DataModel> dataModels;
    ListView listView;


    /**
     * Binds the views and their click handlers first, then resolves the version. getCarteira comes
     * last because its URL needs the version.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eu =  UserConfig.getCurrentUser();
        setContentView(R.layout.ganhos);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);

        getIntent().getExtras();

        tranferir   = (FancyButton) findViewById(R.id.tranferir);
        recarga     = (FancyButton) findViewById(R.id.recarga);
        salvar      = (Button) findViewById(R.id.salvar);
        ajuda       = (Button) findViewById(R.id.ajuda);
        bot         = (Button) findViewById(R.id.bot);
        carteira    = (EditText)findViewById(R.id.carteira);
        receber     = (TextView)findViewById(R.id.receber);
        aviso       = (TextView)findViewById(R.id.aviso);
        val_dolar   = (TextView)findViewById(R.id.val_dolar);
        val_btc     = (TextView)findViewById(R.id.val_btc);
        val_btc_taxa = (TextView)findViewById(R.id.val_btc_taxa);
        val_dolar_taxa = (TextView)findViewById(R.id.val_dolar_taxa);



        // Opens the bot deep link with the options start parameter.
        bot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntentM = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain=SampleWalletBot&start=opcoes"));
                startActivity(browserIntentM);
            }
        });

        //CARTEIRA
        salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first tap, the flag is saved before avisoBot shows its explanation, so
                // the explanation appears only once. Later taps go straight to the wallet deep
                // link.
                boolean welcome = PreferenceManager.getDefaultSharedPreferences(Ganhos.this).getBoolean("botCarteira", false);
                if (!welcome) {
                    PreferenceManager.getDefaultSharedPreferences(Ganhos.this).edit().putBoolean("botCarteira", true).apply();
                    avisoBot();
                }else {
                    Intent browserIntentM = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain=SampleWalletBot&start=carteira"));
                    startActivity(browserIntentM);
                }
            }
        });

        //AJUDA
        ajuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://telegra.ph/Sample-Guide-pt";

                // Only the language code "pt_br", compared after lowercasing, keeps the Portuguese
                // guide. Any other locale, for example "en" or "pt", gets the English guide.
                if(!LocaleController.getCurrentLanguage().toLowerCase().equals("pt_br"))
                    url = "http://telegra.ph/Sample-Guide-en";
                Intent iaa = new Intent(android.content.Intent.ACTION_VIEW);
                iaa.setData(Uri.parse(url));
                startActivity(iaa);
            }
        });

        //SAQUE
        tranferir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values of tipoTarifa lead to the same confirmation dialog, so setSaque
                // always runs only after the user confirms.
                if (tipoTarifa.equals("baixa"))
                    avisoSaque();
                else avisoSaque();


            }
        });

        listView = (ListView) findViewById(R.id.list);

        // VERSÃO
        try {
            // Reads versionName from the package manager through the application context. If it
            // throws NameNotFoundException, version keeps its default "0".
            PackageInfo pInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Starts the load chain: getCarteira's success handler later calls getValue.
        getCarteira();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar back arrow closes the screen without saving anything.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    /**
     * Creates and shows a new progress dialog only on API 15 and higher. On older versions
     * novoDialog keeps its previous value. Any exception while showing is swallowed, so a failed
     * dialog never stops the request that follows.
     */
    public void showZapDialog(){
        try {
            if(Build.VERSION.SDK_INT >= 15){
                novoDialog = new SpotsDialog(Ganhos.this, R.style.CustomZapDialog);
                novoDialog.show();
            }
        }catch (Exception e){
        }
    }

    /**
     * The null check covers the case where showZapDialog never created a dialog. Exceptions from
     * dismissing, for example on a finished activity, are swallowed.
     */
    public void hideZapDialog(){
        try {
            if(novoDialog!=null)
                novoDialog.dismiss();
        }catch (Exception e){
        }
    }

    /**
     * Requests the per-item earnings for the current user. The response is a JSON array of
     * objects, and each one becomes a DataModel. Any parse error is caught and ignored, which
     * leaves the old list in place, but the progress dialog is still hidden afterwards.
     */
    public void getValue(){

        int id_b = eu.id;

        // The query carries the version, the lowercased language and the user id, in that order.
        String url = "https://"+Variaveis.AWS_URL_PRIVATEHOST+"/v2/getGanhos?v="+version+"&lang="+LocaleController.getCurrentLanguage().toLowerCase()+"&id="+id_b;

        FileLog.e(TAG,url);

        showZapDialog();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Ganhos.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG,str);
                    JSONArray ja = new JSONArray(str);

                    dataModels= new ArrayList<>();


                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        String id_app = jo.getString("id_app");
                        String nome = jo.getString("nome");
                        String ganhos = jo.getString("ganhos");
                        String ganhos_pagos = jo.getString("ganhos_pagos");
                        String bitcoins = jo.getString("bitcoins");
                        String msg = jo.getString("msg");

                        // Only the exact string "1" marks a channel. "0", "true" or an empty value
                        // all give false.
                        String isChannelVal = jo.getString("isChannel");
                        boolean isChannel;
                        if (isChannelVal.equals("1")){
                            isChannel = true;
                        }else{
                            isChannel = false;
                        }
                        FileLog.e("GANHOS","isChannel: "+isChannel);

                        // The constructor takes bitcoins before ganhos, which is not the order
                        // they are read in. Keep this argument order if DataModel changes.
                        dataModels.add(new DataModel(id_app, nome, bitcoins, ganhos, msg, isChannel,ganhos_pagos));

                    }



                    adapter= new CustomAdapter(dataModels,Ganhos.this);
                    listView.setAdapter(adapter);
                    // Called after setAdapter because the height calculation reads the adapter
                    // from the list.
                    setListViewHeightBasedOnChildren(listView);


                    // The listener is set again on every response and reads the dataModels built
                    // for that response.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            DataModel dataModel= dataModels.get(position);

                            if (dataModel.getFeature().contains("http://"))
                                zapWebView(dataModel.getFeature()+"?l="+ LocaleController.getCurrentLanguage().toLowerCase());
                            else
                                Snackbar.make(view, dataModel.getFeature(), Snackbar.LENGTH_LONG).setAction("No action", null).show();

                        }
                    });



                }catch(Exception ignored){

                }
                hideZapDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only hides the dialog and logs the error. The list keeps
                // whatever it showed before.
                hideZapDialog();
                FileLog.e(TAG,error.toString());
            }
        });
    }



    /**
     * Gives the ListView a fixed height equal to the sum of all its rows, so every row is laid out
     * at once. Each row is measured with an unspecified height mode and the previous view is
     * reused as convertView. The list does nothing if it has no adapter; with an empty adapter the
     * height becomes 0.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Uses the list's current width, which is 0 if it has not been laid out yet. Measuring is
        // done in UNSPECIFIED mode.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets explicit layout params. Later rows reuse the same view
            // through convertView.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is counted per row. For example, 3 rows of 100px with a 2px divider give 300
        // + 2 * 3 = 306.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Loads the wallet, balance and fee values for the current user and writes them to the fields
     * and views. Every object in the array overwrites the same fields, so the last object wins. On
     * success getValue runs even if parsing failed; on network failure it does not run, so the
     * list stays empty.
     */
    public void getCarteira(){
        String url = "https://"+Variaveis.AWS_URL_PRIVATEHOST+"/v2/getCarteira?v="+version+"&lang="+LocaleController.getCurrentLanguage().toLowerCase()+"&id="+eu.id;
        FileLog.e(TAG,url);
        showZapDialog();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Ganhos.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG,str);
                    JSONArray ja = new JSONArray(str);


                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        String carteira_v = jo.getString("carteira");
                        String ganhos = jo.getString("ganhos");
                        String fat_ganho = jo.getString("fat_ganho");
                        // The value is discarded, but getString still needs the key to exist. A
                        // missing key throws, ends parsing and leaves the rest of the views
                        // unchanged.
                        jo.getString("old_ganho");
                        String saque = jo.getString("saque");
                        String mensagem = jo.getString("mensagem");
                        String msgGanhos = jo.getString("msgGanhos");
                        String btc = jo.getString("btc");
                        String l_recarga = jo.getString("recarga");
                        // taxaDolar and taxValue both take the same tarifa value.
                        taxaDolar  = jo.getString("tarifa");
                        btc_sem_tarifa = jo.getString("btc_sem_tarifa");
                        btc_tarifa  = jo.getString("btc_tarifa");
                        tipoTarifa  = jo.getString("tipo_tarifa");
                        taxValue  = jo.getString("tarifa");


                        // "0" means no wallet is registered. In that case the input field and
                        // carteiraValue are left as they were.
                        if (!carteira_v.equals("0")){
                            carteira.setText(carteira_v);
                            carteiraValue = carteira_v;
                        }


                        // The server label and the amount are joined with a dollar sign. For
                        // example, ganhos "12.50" shows msgGanhos followed by "$12.50".
                        receber.setText(msgGanhos+"$"+ganhos);
                        aviso.setText(mensagem);
                        valorValue = ganhos;
                        btcValue = btc;

                        val_dolar.setText("$"+fat_ganho);
                        val_btc.setText(btc_sem_tarifa);
                        val_btc_taxa.setText(btc_tarifa);
                        val_dolar_taxa.setText("$"+taxaDolar);


                        // The recharge button is hidden when recarga is "0". It is shown, with its
                        // deep link, only for the pt_br locale.
                        if (l_recarga.equals("0")){ recarga.setVisibility(View.GONE);}
                        else{
                            if (LocaleController.getCurrentLanguage().toLowerCase().equals("pt_br")){
                                recarga.setVisibility(View.VISIBLE);
                                recarga.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent browserIntentM = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain=SampleWalletBot&start=recarga"));
                                        startActivity(browserIntentM);
                                    }
                                });
                            }else {
                                recarga.setVisibility(View.GONE);
                            }

                        }

                        // The transfer button appears only when saque is not "0" and ganhos parses
                        // to a non-zero float. For example, saque "1" with ganhos "0.00" gives 0.0
                        // and hides it. A non-numeric ganhos throws, and the button keeps its
                        // previous visibility.
                        if (!saque.equals("0") && (Float.parseFloat(ganhos) != 0)) {
                            tranferir.setVisibility(View.VISIBLE);
                        }else {
                            tranferir.setVisibility(View.GONE);
                        }


                    }
                }catch(Exception ignored){

                }
                // Hides this request's dialog before getValue shows its own, so the two dialogs
                // never overlap.
                hideZapDialog();
                getValue();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideZapDialog();
                FileLog.e(TAG,error.toString());
            }
        });
    }


    //SAQUE

    public void setSaque(){

        // Sends the withdrawal request for the current user. A body of exactly "s" means success.
        // Any other body is shown as the error text. A decoding exception shows a fixed message. A
        // network failure shows no dialog; it only hides the progress dialog and logs the error.
        showZapDialog();
        AsyncHttpClient client = new AsyncHttpClient();
       client.get(Ganhos.this, "https://"+Variaveis.AWS_URL_PRIVATEHOST+"/v2/setSaqueOk?v="+version+"&lang="+LocaleController.getCurrentLanguage().toLowerCase()+"&id="+eu.id, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG,str);
                   // The comparison is exact, so "s\n" or "S" goes to the error dialog showing
                   // that text.
                   if (str.equals("s")) avisoSaqueOK();
                    else avisoSaqueNao(str);

                }catch(Exception e){
                    avisoSaqueNao("Ocorreu um erro, tente mais tarde...");
                }

                hideZapDialog();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideZapDialog();
                FileLog.e(TAG,error.toString());
            }
        });
    }


    /**
     * Explains that the wallet command runs through the bot. Confirming opens the same wallet deep
     * link as later taps on the save button.
     */
    public void avisoBot(){

        new SweetAlertDialog(Ganhos.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Bot")
                .setContentText("Para sua segurança o comando deve ser executado através de nosso bot.")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Intent browserIntentM = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain=SampleWalletBot&start=carteira"));
                        startActivity(browserIntentM);
                    }
                })
                .show();
    }


    /**
     * Warning for small amounts. Confirming leads to avisoSaque, so setSaque still needs a second
     * confirmation. Cancelling only closes the dialog.
     */
    public void avisoValorBaixo(){

        new SweetAlertDialog(Ganhos.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Valor Baixo")
                .setContentText("Saques abaixo de 0.005 bitcoins podem demorar um pouco mais para transferência.")
                .setConfirmText("Sim, eu aguardo!")
                .setCancelText("Cancelar")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        avisoSaque();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * The only path in this screen that calls setSaque. Cancelling closes the dialog without
     * sending anything.
     */
    public void avisoSaque(){

        new SweetAlertDialog(Ganhos.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Tranferir")
                .setContentText("Você confirma o envio dos bitcoins para a sua carteira cadastrada ? (tarifas podem ser aplicadas dependendo do valor)")
                .setConfirmText("Sim!!!")
                .setCancelText("Cancelar")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        setSaque();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Success dialog. Confirming finishes this screen and starts a new Ganhos, whose onCreate runs
     * getCarteira again and reloads the balances after the withdrawal.
     */
    public void avisoSaqueOK(){
        new SweetAlertDialog(Ganhos.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Concluído")
                .setContentText("O valor foi enviado com sucesso para sua carteira bitcoin!\nAcompanhe o processo de transferência pelo link recebido através de nosso bot...")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Ganhos.this.finish();
                        Intent socialIntent = new Intent(Ganhos.this, Ganhos.class);
                        startActivity(socialIntent);
                    }
                })
                .show();
    }

    /**
     * Shows the given text as-is. This is either the server response or the fixed error message.
     */
    public void avisoSaqueNao(String msg){
        new SweetAlertDialog(Ganhos.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Erro")
                .setContentText(msg)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Opens the given URL in an in-app web view. Its colors come from the current Theme action bar
     * keys, and the URL bar, refresh and open-with menu items are hidden. The listener methods
     * only pass each event to the superclass, except onPageStarted, which also logs every URL.
     */
    public void zapWebView(String zurl){
        new FinestWebView.Builder(Ganhos.this)
                .toolbarScrollFlags(0)
                .showMenuRefresh(false)
                .showMenuOpenWith(false)
                .stringResShareVia(R.string.ShareLink)
                .stringResCopyLink(org.telegram.messenger.R.string.CopyLink)
                .stringResCopiedToClipboard(org.telegram.messenger.R.string.LinkCopied)
                .showUrl(false)
                .titleColor(Theme.getColor(Theme.key_actionBarDefaultTitle))
                .statusBarColor(Theme.getColor(Theme.key_actionBarDefault))
                .toolbarColor(Theme.getColor(Theme.key_actionBarDefault))
                .iconDefaultColor(Theme.getColor(Theme.key_actionBarDefaultTitle))
                .setWebViewListener(new WebViewListener() {
                    @Override
                    public void onProgressChanged(int newProgress) {
                        super.onProgressChanged(newProgress);
                    }

                    @Override
                    public void onReceivedTitle(String title) {
                        super.onReceivedTitle(title);
                    }

                    @Override
                    public void onReceivedTouchIconUrl(String url, boolean precomposed) {
                        super.onReceivedTouchIconUrl(url, precomposed);
                    }

                    @Override
                    public void onPageStarted(String url) {
                        super.onPageStarted(url);
                        // Logs each page start under its own tag, separate from TAG.
                        FileLog.e("ZAPGRUPO",url);
                        if (url.contains("zap://")){

                        }
                    }

                    @Override
                    public void onPageFinished(String url) {
                        super.onPageFinished(url);
                    }

                    @Override
                    public void onLoadResource(String url) {
                        super.onLoadResource(url);
                    }

                    @Override
                    public void onPageCommitVisible(String url) {
                        super.onPageCommitVisible(url);
                    }

                    @Override
                    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                        super.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                    }
                })
                .show(zurl);
    }



}
