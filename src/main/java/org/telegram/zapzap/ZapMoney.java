/*
 * Shows a monetization screen for one chat, taken from the "chat_id" extra, with four tabs: charts
 * and earnings, ad unit settings, a shareable link, and a help page. onCreate finds the views,
 * then starts asynchronous GETs. DadosGrafico fills two line charts, and Dados loads the saved
 * switch states, unit names and link. Later, the unit pickers and switches send changes back
 * through salvaAdmobNew and mudaDados. Every request sends chat_id as its id parameter and keeps
 * its progress dialog in the shared ZapDialog field, while the earnings table and account label
 * are rebuilt from ApplicationLoader on each onResume.
 */
package org.telegram.zapzap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.adsensequickstart.AppStatus;
import com.google.adsensequickstart.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import im.dacer.androidcharts.LineView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;

import ru.ifsoft.network.R;

/**
 * Each response handler is created on the main thread, so AsyncHttpClient delivers its callbacks
 * on that thread; that is why the callbacks below can update views directly without posting to the
 * UI thread.
 */
public class ZapMoney extends AppCompatActivity {


    private String publisherAccountId;
    /**
     * Replaced by a new adapter every time AdmobDados rebuilds the table, so it always wraps the
     * latest list.
     */
    ListViewAdapter adapter;
    /**
     * Rows of the earnings table as maps keyed "First" to "Fourth", one key per column; index 0 is
     * always the header row that AdmobDados adds before the data rows.
     */
    private ArrayList<HashMap<String, String>> list;
    private ArrayList<HashMap<String, String>> list2;
    private AppStatus status = AppStatus.GETTING_ACCOUNT_ID;
    private boolean zoomOut = false;
    /**
     * Holds the progress dialog of the most recently started request, because each onStart creates
     * a new dialog and overwrites this field. Every onSuccess and onFailure dismisses whatever the
     * field holds at that moment.
     */
    ProgressDialog ZapDialog;
    ListView listView;
    LineView lineView;
    LineView lineView2;
    Switch banner;
    Switch click_share;
    Switch click_url;
    Switch click_media;
    Button salvar;
    ImageButton adsense;
    Button mudaNative;
    Button mudaNativeIndicacao;
    Button mudaBanner;
    Button mudaInt;
    TextView ad_i;
    TextView ad_n;
    TextView ad_n_ind;
    TextView ad_b;
    TextView s_n_link;
    Button link_stat;
    Button link_statA;
    Button comandoBot;
    Button comandoAdmob;
    Button comandoRelatorio;
    Button contaGoogle;
    Button comandConta;
    /**
     * Set from the "url" field of the Dados response and read later by both link buttons, so it
     * stays null until that response has been parsed.
     */
    String link_url;
    ImageView nativoImagem;
    private WebView webView;

    /**
     * Sent as the id query parameter in every server request built here; it is 0 when the
     * launching intent has no "chat_id" extra.
     */
    int chat_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns the bundle the caller attached; only the "chat_id" key is read from
        // it.
        Bundle extras = getIntent().getExtras();
        chat_id = extras.getInt("chat_id", 0);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
        actionBar.setTitle("Monetização");


        // Must run before any findViewById below, because until the layout is inflated every
        // lookup returns null.
        setContentView(org.telegram.messenger.R.layout.zapmoney);
        TabHost tabs = (TabHost) findViewById(org.telegram.messenger.R.id.tabHost);
        // A TabHost obtained with findViewById must be set up before tabs are added; otherwise
        // addTab fails because the tab widget and content frame are not yet bound.
        tabs.setup();
        // Tabs are added in the order Dados, Admob, Link, Ajuda, and each one shows the layout
        // container given to setContent. Note that the container ids do not follow the tab order.
        TabHost.TabSpec spec = tabs.newTabSpec("Dados");
        spec.setContent(org.telegram.messenger.R.id.tab3);
        spec.setIndicator("Dados");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("Admob");
        spec.setContent(org.telegram.messenger.R.id.tab2);
        spec.setIndicator("Admob");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("Link");
        spec.setContent(org.telegram.messenger.R.id.tab5);
        spec.setIndicator("Link");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("Ajuda");
        spec.setContent(org.telegram.messenger.R.id.tab4);
        spec.setIndicator("Ajuda");
        tabs.addTab(spec);

        // getChildAt indices 0 to 3 follow the addTab order above, so this block styles the titles
        // of Dados, Admob, Link and Ajuda in that order. Adding or reordering tabs means changing
        // these indices too.
        TextView tva =  (TextView) tabs.getTabWidget().getChildAt(0).findViewById( android.R.id.title );
        tva.setTextColor(Color.parseColor("#000000"));
        tva.setMaxLines(1);
        TextView tvb =  (TextView) tabs.getTabWidget().getChildAt(1).findViewById( android.R.id.title );
        tvb.setTextColor(Color.parseColor("#000000"));
        tvb.setMaxLines(1);
        TextView tvc =  (TextView) tabs.getTabWidget().getChildAt(2).findViewById( android.R.id.title );
        tvc.setTextColor(Color.parseColor("#000000"));
        tvc.setMaxLines(1);
        TextView tvd =  (TextView) tabs.getTabWidget().getChildAt(3).findViewById( android.R.id.title );
        tvd.setTextColor(Color.parseColor("#000000"));
        tvd.setMaxLines(1);


        // Receives the earnings adapter in AdmobDados, which runs from onResume and therefore
        // after this lookup.
        listView = (ListView) findViewById(org.telegram.messenger.R.id.listView1);
        nativoImagem = (ImageView) findViewById(org.telegram.messenger.R.id.nativoImagem);

        // Each of these four labels shows the chosen unit name for one placement. A picker button
        // below overwrites its label, and the Dados response fills all four.
        ad_b = (TextView) findViewById(org.telegram.messenger.R.id.s_b);
        ad_i = (TextView) findViewById(org.telegram.messenger.R.id.s_i);
        ad_n = (TextView) findViewById(org.telegram.messenger.R.id.s_n);
        ad_n_ind = (TextView) findViewById(org.telegram.messenger.R.id.s_n_ind);
        s_n_link = (TextView) findViewById(org.telegram.messenger.R.id.s_n_link);

        // The switch states come from the Dados response. Their change listeners are attached only
        // after that, so the initial values never trigger a save.
        banner = (Switch) findViewById(org.telegram.messenger.R.id.banner);
        click_media = (Switch) findViewById(org.telegram.messenger.R.id.click_media);
        click_share = (Switch) findViewById(org.telegram.messenger.R.id.click_share);
        click_url = (Switch) findViewById(org.telegram.messenger.R.id.click_url);

        // Both charts must be found before DadosGrafico is called, because its success callback
        // writes to these fields.
        lineView = (LineView) findViewById(org.telegram.messenger.R.id.line_view);
        lineView2 = (LineView) findViewById(org.telegram.messenger.R.id.line_view2);

        // Its request runs in the background; the charts stay empty until the response arrives,
        // and stay empty if the request fails or the JSON cannot be parsed.
        DadosGrafico();

        link_stat = (Button) findViewById(org.telegram.messenger.R.id.link_stat);
        link_statA = (Button) findViewById(org.telegram.messenger.R.id.link_ind);
        comandoBot = (Button) findViewById(org.telegram.messenger.R.id.comandoBot);
        comandoAdmob = (Button) findViewById(org.telegram.messenger.R.id.comandoAdmob);
        comandoRelatorio = (Button) findViewById(org.telegram.messenger.R.id.comandoRelatorio);
        comandConta = (Button) findViewById(org.telegram.messenger.R.id.comandoConta);

        // The label is chosen once here from whether the publisher app is installed. The click
        // handler checks again, so the action stays correct even if the app is installed or
        // removed while this screen is open.
        if(isPackageInstalled()) comandoRelatorio.setText("Relatórios");
        else comandoRelatorio.setText("Instalar Adsense");

        comandoBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends an ACTION_VIEW intent with a custom zap scheme link; it resolves to
                // whichever activity on the device handles that scheme.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain=ZapMoney_bot"));
                startActivity(browserIntent);
            }
        });

        comandoAdmob.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                String url = "https://www.google.com.br/admob/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        comandConta.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                // Opens MainActivity with "trocaConta" set to true. Unlike the launch at the end
                // of onCreate, which passes no extras, this one asks MainActivity to switch
                // accounts.
                Intent i = new Intent(ZapMoney.this, MainActivity.class);
                i.putExtra("trocaConta", true);
                startActivity(i);
            }
        });
        comandoRelatorio.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {

                // When the app is installed, getLaunchIntentForPackage can still return null if
                // the package has no launcher activity, which the check below handles.
                if(isPackageInstalled()){
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.ads.publisher");
                    if (launchIntent != null) {
                        startActivity(launchIntent);//null pointer check in case package name was not found
                    }
                }
                else{
                    // The market scheme is tried first. When no store app can handle it,
                    // startActivity throws ActivityNotFoundException and the same listing is
                    // opened as a web page instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.ads.publisher")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.ads.publisher")));
                    }
                }
            }
        });

        mudaNative = (Button) findViewById(org.telegram.messenger.R.id.mudaNative);
        mudaBanner = (Button) findViewById(org.telegram.messenger.R.id.mudaBanner);
        mudaInt = (Button) findViewById(org.telegram.messenger.R.id.mudaInt);
        mudaNativeIndicacao = (Button) findViewById(org.telegram.messenger.R.id.mudaNativeInd);

        // All four picker buttons follow the same pattern; only the type code sent to
        // salvaAdmobNew and the label updated differ. Here the code is "ind" and the label is
        // ad_n_ind; the others use "n" with ad_n, "b" with ad_b, and "i" with ad_i.
        mudaNativeIndicacao.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    // The id list and the name list come from ApplicationLoader and are paired by
                    // position, so a name's index is also the index of its unit id.
                    final ArrayList<String> adID = ApplicationLoader.getInstance().getAdUnit();
                    final ArrayList<String> adNome = ApplicationLoader.getInstance().getAdUnitName();
                    // The dialog shows only the names. For example, with names [A, B] and ids [x,
                    // y], tapping B gives i = 1, which sends id y with name B.
                    final CharSequence[] items = adNome.toArray(new CharSequence[adNome.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ZapMoney.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The save request is sent before the label changes. The label is
                            // updated even if the request later fails, so the screen can show a
                            // unit the server never stored.
                            salvaAdmobNew("ind",adID.get(i),adNome.get(i));
                            ad_n_ind.setText(adNome.get(i));
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }
                catch (Exception e){
                    // Any exception while building the list, such as a null list from
                    // ApplicationLoader, ends up here and shows the account problem dialog instead
                    // of the picker.
                    error();
                }
            }
        });

        // Same picker as above, with type code "n" and the ad_n label.
        mudaNative.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    final ArrayList<String> adID = ApplicationLoader.getInstance().getAdUnit();
                    final ArrayList<String> adNome = ApplicationLoader.getInstance().getAdUnitName();
                    final CharSequence[] items = adNome.toArray(new CharSequence[adNome.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ZapMoney.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            salvaAdmobNew("n",adID.get(i),adNome.get(i));
                            ad_n.setText(adNome.get(i));
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }
                catch (Exception e){
                    error();
                }
            }
        });
        // Same picker as above, with type code "b" and the ad_b label.
        mudaBanner.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    final ArrayList<String> adID = ApplicationLoader.getInstance().getAdUnit();
                    final ArrayList<String> adNome = ApplicationLoader.getInstance().getAdUnitName();
                    final CharSequence[] items = adNome.toArray(new CharSequence[adNome.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ZapMoney.this);
                      builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            salvaAdmobNew("b",adID.get(i),adNome.get(i));
                            ad_b.setText(adNome.get(i));
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }
                catch (Exception e){
                    error();
                }
            }
        });
        // Same picker as above, with type code "i" and the ad_i label.
        mudaInt.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    final ArrayList<String> adID = ApplicationLoader.getInstance().getAdUnit();
                    final ArrayList<String> adNome = ApplicationLoader.getInstance().getAdUnitName();
                    final CharSequence[] items = adNome.toArray(new CharSequence[adNome.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ZapMoney.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            salvaAdmobNew("i",adID.get(i),adNome.get(i));
                            ad_i.setText(adNome.get(i));
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }
                catch (Exception e){
                    error();
                }
            }
        });


        // This button sends the current texts of the interstitial and banner labels through
        // salvaAdmob. It does not use the unit ids.
        salvar = (Button) findViewById(org.telegram.messenger.R.id.salvar);
        salvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                salvaAdmob();
            }
        });

        adsense = (ImageButton) findViewById(org.telegram.messenger.R.id.adsense);
        adsense.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                String url = "https://apps.admob.com/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        // Called after every button and label it touches has been found, because its success
        // callback attaches listeners to link_stat and link_statA and sets the labels and
        // switches.
        Dados();

        // Starts MainActivity on top of this screen every time onCreate runs. When the user comes
        // back, onResume reloads the earnings table and the account label.
        final Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);

        webView = (WebView) findViewById(org.telegram.messenger.R.id.tutorial);
        // JavaScript is enabled before loadUrl so that the help page's scripts run on its first
        // load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://tutorial.example/ajuda/");

    }

    /**
     * Shows the account problem dialog; its single button opens the AdSense site in a browser
     * while this screen stays open.
     */
    public void error(){
        new MaterialStyledDialog(this).setTitle("Google Adsense Error")
                .setNegative("Verificar Adsense", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        String url = "https://www.google.com.br/adsense";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);


                    }
                }).setDescription("Parece que esta conta do Google Adsense está com algum problema. Entre no site do Google Adsense clicando no botão abaixo e verique o que está acontecendo:")
                .setIcon(im.dacer.androidcharts.R.drawable.ic_launcher)
                .show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is the action bar's up arrow enabled in onCreate; tapping it only closes
        // this activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the table here, instead of only in onCreate, means data stored in
        // ApplicationLoader while MainActivity was in front is shown when the user returns.
        AdmobDados();

        try {
            // The value "0" is treated as no account; only any other value is appended to the
            // button label. An exception while reading it leaves the label unchanged.
            String conta = ApplicationLoader.getInstance().getContaAdsense();

            FileLog.e("apiController",ApplicationLoader.getInstance().getContaAdsense());

            if (!conta.equals("0")) {
                comandConta.setText("Trocar Conta\n"+conta);
            }

        }
        catch (Exception e){

        }

        // A stored error value other than "0" shows the dialog. The value is reset to "0" before
        // the dialog appears, so each recorded error is shown only once.
        if (!ApplicationLoader.getInstance().getErroAdsense().equals("0")){
            ApplicationLoader.getInstance().setErroAdsense("0");

            new MaterialStyledDialog(this).setTitle("Google Adsense Error")
                    .setNegative("Verificar Adsense", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            String url = "https://www.google.com.br/adsense";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                            // Unlike error(), this button also closes the screen after opening the
                            // site.
                            finish();

                        }
                    }).setDescription("Parece que esta conta do Google Adsense está com algum problema. Entre no site do Google Adsense clicando no botão abaixo e verique o que está acontecendo:")
                    .setIcon(im.dacer.androidcharts.R.drawable.ic_launcher)
                    .setHeaderColor(R.color.colorPrimary)
                    .show();
        }
    }
    /**
     * Builds the earnings table from four lists kept in ApplicationLoader that are paired by
     * index: date, impressions, clicks and earnings.
     */
    public void AdmobDados(){
        try{

            ArrayList<String> adClique = ApplicationLoader.getInstance().getAdClique();
            ArrayList<String> adData = ApplicationLoader.getInstance().getAdData();
            ArrayList<String> adImp = ApplicationLoader.getInstance().getAdImp();
            ArrayList<String> adGanho = ApplicationLoader.getInstance().getAdGanho();

            // A new list is created each time, so a failure partway through the loop never leaves
            // a half-filled list in the adapter that is already shown.
            list = new ArrayList<>();

            HashMap<String, String> tempA = new HashMap<>();
            tempA.put("First", "DATA");
            tempA.put("Second", "IMPRES");
            tempA.put("Third", "CLIQUES");
            tempA.put("Fourth", "GANHOS");
            list.add(tempA);

            // The number of rows follows the date list. If any other list is shorter, get throws
            // IndexOutOfBoundsException, the catch below logs it, and the old table stays on
            // screen.
            for (int i = 0; i < adData.size(); i++) {

                HashMap<String, String> tempC = new HashMap<>();
                tempC.put("First", adData.get(i));
                tempC.put("Second", adImp.get(i));
                tempC.put("Third", adClique.get(i));
                // Only the earnings column gets a currency prefix; for example, "1.25" is shown as
                // "$1.25".
                tempC.put("Fourth", "$"+adGanho.get(i));
                list.add(tempC);
            }

            adapter = new ListViewAdapter(this, list);
            listView.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
            FileLog.e("ADSENSE",e.toString());
        }
    }

    public void Dados(){
        // Loads the saved settings for this chat; the response is expected to be a JSON array of
        // objects.
        String urlComentarios = Variaveis.URL_AMAZON + "/admob/dados.php?id="+chat_id;
        FileLog.e("BANNER",urlComentarios);

        AsyncHttpClient clientComent = new AsyncHttpClient();
        clientComent.get(this, urlComentarios, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Shows the wait dialog while the request runs; it is cancelable, so the user can
                // dismiss it without waiting.
                ZapDialog = new ProgressDialog(ZapMoney.this);
                ZapDialog.setMessage(LocaleController.getString("Z_Aguarde", org.telegram.messenger.R.string.Z_Aguarde));
                ZapDialog.setIndeterminate(false);
                ZapDialog.setCancelable(true);
                ZapDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                try {
                    // The body is decoded as UTF-8 before JSON parsing. A missing key or a
                    // non-array body throws, which is caught below.
                    String str = new String(responseBody, "UTF-8");

                    JSONArray ja = new JSONArray(str);

                    // Each element overwrites the same labels, switches and listeners, so with
                    // several elements the last one decides what is shown.
                    for (int i = 0; i < ja.length(); i++) {

                        JSONObject jo = ja.getJSONObject(i);

                        String strBanner = jo.getString("banner");
                        String strMedia = jo.getString("click_media");
                        String strUrl = jo.getString("click_url");
                        String strShare = jo.getString("click_share");

                        FileLog.e("BANNER",strBanner);

                        ad_b.setText(jo.getString("admob_name"));
                        ad_i.setText(jo.getString("admob_i_name"));
                        ad_n.setText(jo.getString("admob_n_name"));
                        ad_n_ind.setText(jo.getString("admob_ind_name"));

                        // Picks singular or plural wording: "0" or "1" gives "user", any other
                        // value gives "users". For example, "2" gives "Total 2 users installed".
                        if (jo.getString("install").equals("0") || jo.getString("install").equals("1")){
                            s_n_link.setText("Total "+jo.getString("install")+ " user installed");
                        }
                        else s_n_link.setText("Total "+jo.getString("install")+ " users installed");

                        link_url = jo.getString("url");

                        // Any value other than "0" turns the switch on, so "1" and any other
                        // non-zero string both count as enabled. The same rule applies to the
                        // three switches below.
                        if (strBanner.equals("0")) banner.setChecked(false);
                        else banner.setChecked(true);

                        if (strMedia.equals("0")) click_media.setChecked(false);
                        else click_media.setChecked(true);

                        if (strUrl.equals("0")) click_url.setChecked(false);
                        else click_url.setChecked(true);

                        if (strShare.equals("0")) click_share.setChecked(false);
                        else click_share.setChecked(true);

                        // Listeners are attached only after setChecked above. Attaching them first
                        // would make loading the state send the same values back through
                        // mudaDados.
                        banner.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                FileLog.e("BANNER",String.valueOf(b));
                                mudaDados("banner",b);
                            }
                        });

                        click_url.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                FileLog.e("BANNER",String.valueOf(b));
                                mudaDados("click_url",b);
                            }
                        });

                        click_media.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                FileLog.e("BANNER",String.valueOf(b));
                                mudaDados("click_media",b);
                            }
                        });

                        click_share.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                FileLog.e("BANNER",String.valueOf(b));
                                mudaDados("click_share",b);
                            }
                        });


                        // Shares link_url as plain text through the system chooser, with 500 as
                        // the request code.
                        link_stat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, link_url);
                                startActivityForResult(Intent.createChooser(intent, LocaleController.getString("ShareLink", org.telegram.messenger.R.string.ShareLink)), 500);

                            }
                        });

                        link_statA.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the https scheme from link_url and puts the rest into
                                // the link shortener's all-time analytics page address. If
                                // link_url has no https prefix, it is used unchanged.
                                String link_temp = link_url.replace("https://","");
                                link_temp = "https://goo.gl/#analytics/"+link_temp+"/all_time";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(link_temp));
                                startActivity(i);

                            }
                        });

                        // Closes the wait dialog once per array element. With an empty array this
                        // line is never reached, and the dialog stays until the user cancels it.
                        ZapDialog.dismiss();
                    }

                    // Only logs each unit id with its name. These are the same paired lists that
                    // the picker dialogs use.
                    ArrayList<String> adID = ApplicationLoader.getInstance().getAdUnit();
                    ArrayList<String> adNome = ApplicationLoader.getInstance().getAdUnitName();

                    for (int i = 0;i<adID.size();i++){
                        FileLog.e("CA-PUBS", adID.get(i) + ": " + adNome.get(i));
                    }

                } catch (Exception e) {
                    // On a parse failure, the fields already set from earlier elements keep their
                    // values; only the dialog is closed.
                    ZapDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                try {
                    // Wrapped in a try because ZapDialog holds whatever dialog the latest request
                    // stored there when this runs.
                    ZapDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

    }
    /**
     * Saves one switch for this chat; campo is the field name that the Dados response uses for
     * that switch.
     */
    public void mudaDados(String campo, boolean valor){

        // Turns the boolean into the "0" or "1" form that Dados reads back. For example,
        // mudaDados("banner", true) sends valor=1&campo=banner.
        String change = "0";
        if (valor){
            change = "1";
        }
        String urlComentarios = Variaveis.URL_AMAZON + "/admob/dados_c.php?id="+chat_id+"&valor="+change+"&campo="+campo;
        FileLog.e("BANNER",urlComentarios);

        AsyncHttpClient clientComent = new AsyncHttpClient();
        clientComent.get(this, urlComentarios, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                ZapDialog = new ProgressDialog(ZapMoney.this);
                ZapDialog.setMessage(LocaleController.getString("Z_Aguarde", org.telegram.messenger.R.string.Z_Aguarde));
                ZapDialog.setIndeterminate(false);
                ZapDialog.setCancelable(true);
                ZapDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                try {
                    // The response is only logged; the switch already shows the new state, and
                    // nothing here reverts it if the server rejects the change.
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e("mudaDados",str);

                    try {
                        ZapDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                try {
                    // A failed request leaves the switch in its new position even though the value
                    // may not have been saved.
                    ZapDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }
    public void salvaAdmob(){
        // Puts the current label texts straight into the query as the i and b values. These are
        // unit names, not ids, and they are not URL-encoded here.
        String urlComentarios = Variaveis.URL_AMAZON + "/admob/dados_salva.php?id="+chat_id+"&i="+ad_i.getText()+"&b="+ad_b.getText();
        FileLog.e("BANNER",urlComentarios);

        AsyncHttpClient clientComent = new AsyncHttpClient();
        clientComent.get(this, urlComentarios, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                ZapDialog = new ProgressDialog(ZapMoney.this);
                ZapDialog.setMessage(LocaleController.getString("Z_Aguarde", org.telegram.messenger.R.string.Z_Aguarde));
                ZapDialog.setIndeterminate(false);
                ZapDialog.setCancelable(true);
                ZapDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e("mudaDados",str);

                    try {
                        ZapDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                try {
                    ZapDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }
    /**
     * Saves one unit choice for a placement: tipo is the placement code ("n", "ind", "b" or "i"),
     * and uni_id and uni_nome are the chosen pair from the picker.
     */
    public void salvaAdmobNew(String tipo, String uni_id, String uni_nome){

        try {

            // Encoding lets names with spaces or reserved characters pass as single query values;
            // for example, a space becomes "+". If encoding throws, the raw values are used.
            uni_nome = URLEncoder.encode(uni_nome, "utf-8");
            uni_id = URLEncoder.encode(uni_id, "utf-8");
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        String urlComentarios = Variaveis.URL_AMAZON + "/admob/dados_salva_new.php?id="+chat_id+"&tipo="+tipo+"&uni_id="+uni_id+"&uni_nome="+uni_nome;
        FileLog.e("BANNER",urlComentarios);

        AsyncHttpClient clientComent = new AsyncHttpClient();
        clientComent.get(this, urlComentarios, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                ZapDialog = new ProgressDialog(ZapMoney.this);
                ZapDialog.setMessage(LocaleController.getString("Z_Aguarde", org.telegram.messenger.R.string.Z_Aguarde));
                ZapDialog.setIndeterminate(false);
                ZapDialog.setCancelable(true);
                ZapDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e("mudaDados",str);

                    try {
                        ZapDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                try {
                    ZapDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Binds each map in list to a four-column row, one TextView per key from "First" to "Fourth".
     */
    public class ListViewAdapter extends BaseAdapter {


        Activity activity;
        public ArrayList<HashMap<String, String>> list;
        TextView txtFirst;
        TextView txtSecond;
        TextView txtThird;
        TextView txtFourth;

        @Override
        public int getViewTypeCount() {
            // Reports one view type per row, with a minimum of one because a list needs at least
            // one view type even when empty. The result is that only rows at the same position
            // reuse each other's views.
            return getCount() != 0 ? getCount() : 1;
        }

        /**
         * Keeps the list passed in rather than a copy, so later changes to that list change what
         * getCount and getView return.
         */
        public ListViewAdapter(Activity activity,
                                    ArrayList<HashMap<String, String>> list) {
            super();
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Includes the header row, so a table with n data rows has a count of n + 1.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row gets the same id, 0; nothing here depends on stable item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Taken from the owning activity so the rows use its theme when inflated.
            LayoutInflater inflater = activity.getLayoutInflater();

            if (convertView == null) {
                // Inflated with a null parent, so the root layout parameters of the row layout are
                // not applied when it is created.
                convertView = inflater.inflate(org.telegram.messenger.R.layout.colmn_row, null);
            }

            // look up the cells of the row being bound, also when it is recycled
            txtFirst = (TextView) convertView.findViewById(com.app.sample.recipe.R.id.name);
            txtSecond = (TextView) convertView.findViewById(org.telegram.messenger.R.id.gender);
            txtThird = (TextView) convertView.findViewById(org.telegram.messenger.R.id.age);
            txtFourth = (TextView) convertView.findViewById(com.app.sample.recipe.R.id.status);

            // Rows are looked up by position, so position 0 always shows the header labels.
            HashMap<String, String> map = list.get(position);
            txtFirst.setText(map.get("First"));
            txtFirst.setTextColor(Color.parseColor("#000000"));
            txtSecond.setText(map.get("Second"));
            txtSecond.setTextColor(Color.parseColor("#000000"));
            txtThird.setText(map.get("Third"));
            txtThird.setTextColor(Color.parseColor("#000000"));
            txtFourth.setText(map.get("Fourth"));
            txtFourth.setTextColor(Color.parseColor("#000000"));

            return convertView;
        }

    }

    /**
     * Checks whether the AdSense publisher app is present on the device; the button label and the
     * click handler in onCreate both depend on it.
     */
    private boolean isPackageInstalled() {
        PackageManager packageManager = getPackageManager();
        boolean found = true;
        try {
            packageManager.getPackageInfo("com.google.android.apps.ads.publisher", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only case that returns false.
            found = false;
        }
        return found;
    }

    public void DadosGrafico() {

        // Requests the daily data for both charts; each array element holds one day's dia, mes,
        // ano, hits and total values.
        String urlComentarios = Variaveis.URL_AMAZON + "/bots/monetize/graf.php?id="+chat_id;
        FileLog.e("ADMOB",urlComentarios);

        AsyncHttpClient clientComent = new AsyncHttpClient();
        clientComent.get(this, urlComentarios, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                try {

                    String str = new String(responseBody, "UTF-8");
                    JSONArray ja = new JSONArray(str);

                    // LineView takes a list of series, so each chart gets an outer list that wraps
                    // its single series.
                    ArrayList<ArrayList<Integer>> dataLists1 = new ArrayList<>();
                    ArrayList<ArrayList<Integer>> dataLists2 = new ArrayList<>();
                    ArrayList<String> lista1 = new ArrayList<String>();
                    ArrayList<String> lista2 = new ArrayList<String>();
                    ArrayList<Integer> dataList1 = new ArrayList<>();
                    ArrayList<Integer> dataList2 = new ArrayList<>();

                    int totalA = 0;

                    for (int i = 0; i < ja.length(); i++) {

                        JSONObject jo = ja.getJSONObject(i);

                        String dia = jo.getString("dia");
                        String mes = jo.getString("mes");
                        // The year value is not used, but the call still throws if the key is
                        // missing, which skips both charts.
                        jo.getString("ano");
                        // The variable names are swapped relative to the keys: the "hits" values
                        // go to the first chart, and the "total" values go to the second.
                        String total = jo.getString("hits");
                        String hits = jo.getString("total");

                        // Both charts share the same day/month labels; for example, dia 5 and mes
                        // 3 give "5/3".
                        lista1.add(dia+"/"+mes);
                        lista2.add(dia+"/"+mes);

                        // Integer.valueOf throws NumberFormatException on a non-numeric value, and
                        // then neither chart is drawn.
                        dataList1.add(Integer.valueOf(total));
                        dataList2.add(Integer.valueOf(hits));

                        // Adds up the first chart's values to get an average that is only logged.
                        // For example, 4, 6 and 8 sum to 18, and 18 / 3 gives 6.
                        totalA+=Integer.valueOf(total);
                    }

                    dataLists1.add(dataList1);
                    dataLists2.add(dataList2);
                    // The check avoids dividing by zero on an empty array. The division is on
                    // integers, so 4 and 5 average to 4, not 4.5.
                    if (ja.length() > 0) {
                        totalA = totalA/ja.length();
                    }
                    int[] colorArrayA = {Color.parseColor("#2980b9"), Color.parseColor("#2980b9"), Color.parseColor("#1abc9c")};
                    int[] colorArrayB = {Color.parseColor("#1abc9c"), Color.parseColor("#2980b9"), Color.parseColor("#1abc9c")};

                    // Both charts are configured the same way except for their color arrays. The
                    // bottom labels are set before the data list so each point has its label.
                    lineView.setDrawDotLine(true);
                    lineView.setColorArray(colorArrayA);
                    lineView.setShowPopup(1);
                    lineView.setBottomTextList(lista1);
                    lineView.setDataList(dataLists1);

                    FileLog.e("GRAFICO", String.valueOf(totalA));
                    FileLog.e("GRAFICO", String.valueOf(ja.length()));

                    lineView2.setDrawDotLine(true);
                    lineView2.setColorArray(colorArrayB);
                    lineView2.setShowPopup(1);
                    lineView2.setBottomTextList(lista2);
                    lineView2.setDataList(dataLists2);


                } catch (Exception e) {

                    e.printStackTrace();

                }
            }

            // A failed chart request is ignored: there is no dialog to close, and the charts stay
            // empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }
}
