/*
 * Shows the user's earnings: a wallet balance animated into saldo_dolar, status warnings, help
 * text and a list of per-app earning rows. onCreate wires the buttons, reads the app version name,
 * then fires two independent requests, getCarteira and getValue, each carrying the version, the
 * lowercased language code and the current user id. getCarteira swaps the pacman loading layout
 * against the money layout, fills help and warning text and may call itself again; getValue builds
 * DataModel rows into a CustomAdapter and stretches the ListView to fit them. The two requests run
 * in parallel, so their responses can arrive in either order.
 */
package org.telegram.zapzap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.zapzap.ganhos.CustomAdapter;
import org.telegram.zapzap.ganhos.DataModel;

import ru.bullyboo.text_animation.TextCounter;
import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class GanhosNew extends AppCompatActivity {

    TextView saldo_dolar,texto_ajuda,aviso;
    LinearLayout botoes;
    FloatingTextButton carteira,ajuda,recarga;
    TLRPC.User eu;
    String TAG = "GANHOS";
    AlertDialog novoDialog;
    /**
     * Stays "0" if the package lookup fails, and is sent to the server as the v parameter.
     */
    String version = "0";

    ListView listView;
    CustomAdapter adapter;
    ArrayList<DataModel> dataModels;

    RelativeLayout pacman_layout,dinheiro_layout;

    /**
     * Mirrors whether texto_ajuda is visible; the ajuda button flips the flag and the view
     * together, so they must always change in step.
     */
    boolean ajudaOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eu= UserConfig.getCurrentUser();

        setContentView(R.layout.ganhos_new);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);

        recarga = (FloatingTextButton) findViewById(R.id.recarga);
        ajuda = (FloatingTextButton) findViewById(R.id.ajuda);
        carteira = (FloatingTextButton) findViewById(R.id.carteira);
        botoes = (LinearLayout)findViewById(R.id.botoes);
        // The button row stays hidden until a getCarteira response succeeds; after a failure it
        // remains hidden.
        botoes.setVisibility(View.GONE);

        saldo_dolar = (TextView) findViewById(R.id.saldo_dolar);
        texto_ajuda = (TextView) findViewById(R.id.texto_ajuda);
        aviso = (TextView) findViewById(R.id.aviso);
        aviso.setVisibility(View.GONE);

        pacman_layout = (RelativeLayout)findViewById(R.id.pacman_layout);
        dinheiro_layout = (RelativeLayout)findViewById(R.id.dinheiro_layout);

        listView=(ListView)findViewById(R.id.list);




        carteira.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // First tap only: stores botCarteira as true in the default shared preferences and
                // shows the warning dialog, whose OK opens the carteira link; every later tap
                // opens that link directly.
                boolean welcome = PreferenceManager.getDefaultSharedPreferences(GanhosNew.this).getBoolean("botCarteira", false);
                if(!welcome){
                    PreferenceManager.getDefaultSharedPreferences(GanhosNew.this).edit().putBoolean("botCarteira", true).apply();
                    avisoBot();
                }
                else{
                    Intent browserIntentM = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain=SampleWallet_bot&start=carteira"));
                    startActivity(browserIntentM);
                }
            }
        });

        ajuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ajudaOpen) {
                    ajudaOpen = true;
                    texto_ajuda.setVisibility(View.VISIBLE);
                }
                else{
                    ajudaOpen = false;
                    texto_ajuda.setVisibility(View.GONE);
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        try {
            // versionName of this package as the package manager reports it.
            PackageInfo pInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both requests start here without waiting for each other.
        getCarteira();
        getValue();
        // Help starts open with empty text until getCarteira fills in the server's mensagem;
        // ajudaOpen is set to match, so the first ajuda tap hides it.
        ajudaOpen = true;
        texto_ajuda.setVisibility(View.VISIBLE);
        texto_ajuda.setText("");
    }

    public void getCarteira() {

        showZapDialog();


        // Version, lowercased language and eu.id go in unencoded over http, e.g. version "1.2",
        // lang "pt_br", id 42 give getCarteira.php?v=1.2&lang=pt_br&id=42.
        String url = "http://"+Variaveis.LOAD_BALANCE_ZAPZAP+"/getCarteira.php?v="+version+"&lang="+LocaleController.getCurrentLanguage().toLowerCase()+"&id="+eu.id;
        FileLog.e(TAG, url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Declared outside the try so the refetch checks below see the values from the
                // last array element; both stay 0 when the array is empty or parsing fails early.
                double n_ganho = 0 , n_ganho_old =0;

                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG,str);
                    JSONArray ja = new JSONArray(str);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        final String ganhos = jo.getString("ganhos");
                        final String old_ganho = jo.getString("old_ganho");
                        final String l_recarga = jo.getString("recarga");
                        // Separate try blocks mean an unparsable amount only keeps its variable at
                        // the previous value (0 or the prior element's) and does not skip the rest
                        // of the element.
                        try{
                            n_ganho = Double.parseDouble(ganhos);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        try{
                            n_ganho_old = Double.parseDouble(old_ganho);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        texto_ajuda.setText(jo.getString("mensagem"));

                        final String l_id = jo.getString("id");
                        final String l_address = jo.getString("address");
                        // An id of "0" wins over an address of "0"; the warning is hidden only
                        // when both are non-"0".
                        if(l_id.equals("0")){
                            aviso.setVisibility(View.VISIBLE);
                            aviso.setText(LocaleController.getString("Z_GanhosErro01", R.string.Z_GanhosErro01));
                        }
                        else if(l_address.equals("0")){
                            aviso.setVisibility(View.VISIBLE);
                            aviso.setText(LocaleController.getString("Z_GanhosErro02", R.string.Z_GanhosErro02));
                        }
                        else {
                            aviso.setVisibility(View.GONE);
                        }

                        // Animates the balance from 0.00 up to the raw ganhos string over 2000 ms,
                        // rounded to 2 decimal places.
                        TextCounter.newBuilder()
                                .setTextView(saldo_dolar)
                                .setType(6)
                                .setRound(2)
                                .setDuration(2000)
                                .from(0.00D) // initial value
                                .to(ganhos)
                                .build()
                                .start();

                        if(l_recarga.equals("0")){
                            recarga.setVisibility(View.GONE);
                        }
                        else{
                            if(LocaleController.getCurrentLanguage().toLowerCase().equals("pt_br")) {
                                recarga.setVisibility(View.VISIBLE);
                                recarga.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent browserIntentM = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain=SampleWallet_bot&start=recarga"));
                                        startActivity(browserIntentM);
                                    }
                                });
                            }
                            else{
                                recarga.setVisibility(View.GONE);
                            }
                        }
                        recarga.setVisibility(View.GONE);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
                // Reached after every successful response, even when parsing threw, so the buttons
                // appear and the loader is swapped out regardless.
                botoes.setVisibility(View.VISIBLE);
                hideZapDialog();
                // Requests the wallet again when exactly one of ganhos and old_ganho is zero, e.g.
                // ganhos 1.5 with old_ganho 0; each repeat shows the loader again, and this
                // continues for as long as the server keeps returning such a pair.
                if(n_ganho > 0 && n_ganho_old==0){
                    getCarteira();
                }
                if(n_ganho == 0 && n_ganho_old>0){
                    getCarteira();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the loader is swapped back; the button row stays hidden.
                FileLog.e(TAG, error.toString());
                hideZapDialog();
            }
        });
    }

    /**
     * Never touches the loader layouts; the rows simply appear whenever this response arrives.
     */
    public void getValue() {
        int id_b = eu.id;

        String url = "http://"+Variaveis.LOAD_BALANCE_ZAPZAP+"/getGanhos.php?v="+version+"&lang="+LocaleController.getCurrentLanguage().toLowerCase()+"&id="+id_b;
        FileLog.e(TAG, url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG,str);
                    JSONArray ja = new JSONArray(str);

                    // A new list is assigned on each call; the item click listener reads this
                    // field, so it indexes whatever list was assigned most recently.
                    dataModels= new ArrayList<>();

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        String id_app = jo.getString("id_app");
                        String nome = jo.getString("nome");
                        String ganhos  = jo.getString("ganhos");
                        String ganhos_pagos  = jo.getString("ganhos_pagos");
                        String bitcoins  = jo.getString("bitcoins");
                        String msg  = jo.getString("msg");

                        boolean isChannel;
                        // Only the exact string "1" marks a channel; any other value, such as
                        // "true", gives false.
                        if(jo.getString("isChannel").equals("1")){
                            isChannel=true;
                        }
                        else{
                            isChannel=false;
                        }
                        FileLog.e("GANHOS","isChannel: "+isChannel);

                        // The argument order differs from the reading order: bitcoins comes before
                        // ganhos, and ganhos_pagos is last.
                        dataModels.add(new DataModel(id_app, nome, bitcoins, ganhos,msg,isChannel,ganhos_pagos));
                    }

                    adapter= new CustomAdapter(dataModels,GanhosNew.this);
                    listView.setAdapter(adapter);
                    // Must follow setAdapter, because it reads the adapter back from the list view
                    // and returns without resizing when there is none.
                    setListViewHeightBasedOnChildren(listView);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            DataModel dataModel= dataModels.get(position);

                            // Shows the tapped row's getFeature() text; the Snackbar action has no
                            // listener, so tapping it only dismisses the bar.
                            Snackbar.make(view, dataModel.getFeature(), Snackbar.LENGTH_LONG)
                                    .setAction("No action", null).show();
                        }
                    });

                }catch(Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e(TAG, error.toString());
            }
        });
    }

    /**
     * Measures every row the adapter produces and sets the list view's height to fit all of them
     * at once, so the list shows every row without scrolling itself.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // UNSPECIFIED mode passes the width only as a hint; before the list has been laid out its
        // width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so an adapter that recycles can
            // reuse one view instead of inflating a new one per position.
            view = listAdapter.getView(i, view, listView);
            // Layout params are set once, on the first view; later positions receive that same
            // view back as convertView.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is added per row, not per gap, e.g. 3 rows of 80 px with 2 px dividers give
        // 240 + 6 = 246 px.
        params.height = totalHeight + (listView.getDividerHeight() * listAdapter.getCount());
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar back arrow finishes the activity; every other item goes to the default
        // handling and returns its result.
        boolean ret = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Loading is shown by swapping layouts rather than by a dialog. Calls are not counted, so a
     * single hide undoes any number of shows, including those from overlapping getCarteira
     * requests.
     */
    public void showZapDialog(){
        pacman_layout.setVisibility(View.VISIBLE);
        dinheiro_layout.setVisibility(View.GONE);
    }

    public void hideZapDialog(){
        pacman_layout.setVisibility(View.GONE);
        dinheiro_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown once, on the first carteira tap; confirming dismisses it and opens the same carteira
     * link that later taps open directly.
     */
    public void avisoBot(){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Bot")
                .setContentText("Para sua seguran\u00e7a o comando deve ser executado atrav\u00e9s de nosso bot.")
                .setConfirmText("OK").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                Intent browserIntentM = new Intent(Intent.ACTION_VIEW, Uri.parse("zap://resolve?domain=SampleWallet_bot&start=carteira"));
                startActivity(browserIntentM);
            }
        })
                .show();
    }

}
