/*
 * Shows channel listings as horizontal rows, with one promoted ad banner above them. onCreate sets
 * up the toolbar and views, which starts the ad request, and then asks for the "top" section. The
 * success handler for "top" fills its row and then requests "novos", so the rows load one after
 * another and never in parallel. Each section keeps its own set of lists that the response
 * handlers append to. A new MyRecyclerViewAdapter is bound to those lists, and tapping an item
 * opens DescZapGrupos with that item's id.
 */
package org.telegram.zapzap.zapgrupos;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.zapzap.Variaveis;
import org.telegram.zapzap.zapgrupos.adapter.MyRecyclerViewAdapter;
import org.telegram.zchat.SearchToolbarLight;

/**
 * Activity that owns all section lists and views; every network callback writes into its fields.
 */
public class TabsRoundCanais extends AppCompatActivity {

    private String TAG = "NZGROUPS";
    LinearLayout pontos;
    LinearLayout novos;
    LinearLayout convites;
    LinearLayout top;
    LinearLayout ativos;
    /**
     * Replaced each time a section row is bound, so it only refers to the most recently bound
     * row's adapter.
     */
    private MyRecyclerViewAdapter adapter;


    TextView pontos_text, novos_text, convites_text, top_text, dest_text;
    ImageView dest_img;

    Handler handler;
    Runnable envio;
    /**
     * Reassigned on every pegaJSON call; getAds declares its own local client with the same name
     * instead of using this field.
     */
    AsyncHttpClient clientMod;
    int contaLoad = 0;
    /**
     * Sent as the id_grupo query parameter on every listing request; nothing shown ever changes it
     * from 0.
     */
    int id_grupo=0;

    ArrayList<ImageView> fotos;
    ArrayList<String> id_apps;
    ArrayList<String> url_fotos;
    /**
     * Lists for one section are filled together, one entry per JSON item, and read by position in
     * the row's click handler. They are appended to and never cleared.
     */
    ArrayList<String> new_ids, new_nomes, new_membros, new_fotos;
    /**
     * The ava_ lists hold the "top" section, not a separately named one.
     */
    ArrayList<String> ava_ids, ava_nomes, ava_membros, ava_fotos;
    ArrayList<String> conv_ids, conv_nomes, conv_membros, conv_fotos;
    int counter=0;

    CardView locais;

    SpotsDialog novoDialog;

    private View parent_view;

    /**
     * initComponent runs before locais is looked up. The ad response handler attaches a listener
     * to locais, so locais must be assigned before that asynchronous response is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_round_canais);
        initToolbar();
        initComponent();
        locais = (CardView) findViewById(R.id.locais);

        // The lists must exist before pegaJSON starts, because its success handler appends to
        // them.
        contaLoad = 0;
        fotos = new ArrayList<>();
        id_apps = new ArrayList<>();
        url_fotos = new ArrayList<>();
        new_ids = new ArrayList<>();
        new_nomes = new ArrayList<>();
        new_membros = new ArrayList<>();
        new_fotos = new ArrayList<>();
        ava_ids = new ArrayList<>();
        ava_nomes = new ArrayList<>();
        ava_membros = new ArrayList<>();
        ava_fotos = new ArrayList<>();
        conv_ids = new ArrayList<>();
        conv_nomes = new ArrayList<>();
        conv_membros = new ArrayList<>();
        conv_fotos = new ArrayList<>();

        // carrega "top"; ao terminar, pegaJSON encadeia "novos"
        pegaJSON("top");

    }

    /**
     * The navigation icon shown here triggers android.R.id.home, which onOptionsItemSelected
     * handles by finishing.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(LocaleController.getString("Z_ZapCanais", R.string.Z_ZapCanais));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Finds the section title and ad views and then starts the ad request. The ad callback depends
     * on dest_img and dest_text, which are found just before getAds runs.
     */
    private void initComponent() {
        this.parent_view = findViewById(R.id.main_content);
        convites_text = (TextView) findViewById(R.id.convites_text);
        top_text = (TextView) findViewById(R.id.top_text);
        novos_text = (TextView) findViewById(R.id.novos_text);
        pontos_text = (TextView) findViewById(R.id.pontos_text);

        dest_img = (ImageView) findViewById(R.id.dest_img);
        dest_text = (TextView) findViewById(R.id.dest_text);
        getAds();

    }

    /**
     * Sets the visibility of every menu item except the given one. The check is by object
     * identity, so a null exception changes every item.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_zapgrupos, menu);
        return true;
    }

    /**
     * Any item other than home opens SearchToolbarLight with isGroup set to the string "0". The
     * result is still passed to super in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else {
            Intent intent2 = new Intent(this, SearchToolbarLight.class);
            intent2.putExtra("isGroup","0");
            startActivity(intent2);
        }

        return super.onOptionsItemSelected(item);
    }



    // ANUNCIOS

    public void getAds(){

        // Requests one ad of type "canal" for the current language in lower case. For example,
        // language "PT" becomes l=pt.
        String url_app="http://"+ Variaveis.NEW_LOAD_BALANCE_ZAPZAP+"/ads/showOne.php?app=zapzap&t=canal&l="+LocaleController.getCurrentLanguage().toLowerCase();

        AsyncHttpClient clientMod=new AsyncHttpClient();
        // The timeout is 5000 ms. When it expires, onFailure only prints the stack trace and the
        // banner keeps its layout defaults.
        clientMod.setTimeout(5000);
        clientMod.get(this,url_app,  new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str=new String(responseBody, "UTF-8");
                    FileLog.e("ZCHAT","result: "+str);
                    // The response must be a JSON array. Any parse error skips the whole banner
                    // setup and lands in the outer catch.
                    JSONArray ja=new JSONArray(str);
                    // Each entry overwrites the title, the image and both click listeners, so with
                    // several entries the last one wins. Every entry still reports its own "imp"
                    // impression.
                    for(int i=0;i<ja.length();i++) {
                        final JSONObject jo = ja.getJSONObject(i);


                        // Captured as final so the click listeners can read the id and link later.
                        final JSONObject adObj=jo;
                        dest_text.setText(jo.getString("title"));
                        Picasso.with(TabsRoundCanais.this)
                                .load(jo.getString("image"))
                                .into(dest_img);

                        // The impression is reported as soon as the banner is filled, before any
                        // tap.
                        action("imp",adObj.getString("id"));

                        // A tap first records a "click" for the ad id and then opens the ad's
                        // "link" in a browsable ACTION_VIEW intent. A missing field or a missing
                        // browser is silently ignored.
                        dest_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    action("click",adObj.getString("id"));
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setData(Uri.parse(adObj.getString("link")));
                                    startActivity(i);

                                }catch (Exception e){
                                }
                            }
                        });


                        // The whole card reacts to taps the same way as the image, so both count
                        // clicks for the same ad.
                        locais.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    action("click",adObj.getString("id"));
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setData(Uri.parse(adObj.getString("link")));
                                    startActivity(i);



                                }catch (Exception e){
                                }
                            }
                        });




                        // Reading "desc" here throws if the field is missing. That lands in the
                        // outer catch, but only after the banner has been set up.
                        FileLog.e("ZCHAT","getTitle: "+jo.getString("title"));
                        FileLog.e("ZCHAT","getDescription: "+jo.getString("desc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });}



    /**
     * Reports an ad event to the ad server. tipo is "imp" or "click", and both values are put into
     * the URL as given. The response is only logged and never used.
     */
    public void action(String tipo, String id) {

        String urlaction="http://"+ Variaveis.NEW_LOAD_BALANCE_ZAPZAP+"/ads/add.php?tipo="+tipo+"&id="+id;
        FileLog.e("ZAPZAP",urlaction);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        client.get(this,urlaction,  new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String str=new String(responseBody, "UTF-8");
                    FileLog.e("ZAPZAP",str);
                } catch (Exception e) {
                    FileLog.e("ZAPZAP",e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                FileLog.e("ZAPZAP",error.toString());

            }
        });}





    /**
     * Loads one section and binds it to its row. The "top" success handler then calls this with
     * "novos", and "convites" would go on to "top". A failed request or a bad top-level response
     * stops the chain there.
     */
    public void pegaJSON(final String type){

        // Every call resets the section titles: novos and top visible, convites hidden. A title
        // hidden by an earlier failure is therefore shown again when a later section loads.
        novos_text.setVisibility(View.VISIBLE);
        convites_text.setVisibility(View.GONE);
        top_text.setVisibility(View.VISIBLE);

        String n_bandeira = LocaleController.getCurrentLanguage().toLowerCase();

        String url = "";

        // The URLs differ only in which of pontos, convites, top or novos is true. An unknown type
        // sends all four as false. For example, "top" with language pt gives
        // top=true&...&bandeira=pt&canais=1&id_grupo=0.
        if(type.equals("novos")){
            url = "http://"+Variaveis.SERVICE_ZAPZAP+"/getZapGC.php?pontos=false&convites=false&top=false&novos=true&bandeira="+n_bandeira+"&canais=1&id_grupo="+id_grupo;

        }else if(type.equals("convites")){
            url = "http://"+Variaveis.SERVICE_ZAPZAP+"/getZapGC.php?pontos=false&convites=true&top=false&novos=false&bandeira="+n_bandeira+"&canais=1&id_grupo="+id_grupo;

        }else if(type.equals("top")){
            url = "http://"+Variaveis.SERVICE_ZAPZAP+"/getZapGC.php?pontos=false&convites=false&top=true&novos=false&bandeira="+n_bandeira+"&canais=1&id_grupo="+id_grupo;

        }else if(type.equals("pontos")){
            url = "http://"+Variaveis.SERVICE_ZAPZAP+"/getZapGC.php?pontos=true&convites=false&top=false&novos=false&bandeira="+n_bandeira+"&canais=1&id_grupo="+id_grupo;

        }else{
            url = "http://"+Variaveis.SERVICE_ZAPZAP+"/getZapGC.php?pontos=false&convites=false&top=false&novos=false&bandeira="+n_bandeira+"&canais=1&id_grupo="+id_grupo;
        }


        FileLog.e(TAG, "TYPE: "+type);
        FileLog.e(TAG, "URL: "+url);


        clientMod = new AsyncHttpClient();
        // The response handler fills the lists for this type and binds the matching row.
        clientMod.get(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    // A body that is not a JSON array jumps to the outer catch, which hides this
                    // section's title and does not chain to the next section.
                    JSONArray ja = new JSONArray(str);

                    for (int i = 0; i < ja.length(); i++) {


                        // A bad item is logged and skipped without stopping the loop. A field
                        // missing partway through can still leave some lists one entry longer than
                        // others.
                        try {

                            final JSONObject obj = ja.getJSONObject(i);

                            if(type.equals("novos") || type.equals("convites") || type.equals("top") || !type.equals("pontos")){
                            }

                            // The member label is qtd, a space and the localized Z_Membros text.
                            // For example, qtd 120 gives "120 " followed by that text.
                            String s_membros = obj.getString("qtd")+" "+ LocaleController.getString("Z_Membros", R.string.Z_Membros);

                            // Server fields map as follows: web becomes the name, username the
                            // photo, id_app the id. "pontos" is requested but none of its items
                            // are stored.
                            if(type.equals("novos")){
                                new_nomes.add(obj.getString("web"));
                                new_membros.add(s_membros);
                                new_fotos.add(obj.getString("username"));
                                new_ids.add(obj.getString("id_app"));
                            }else if(type.equals("convites")){
                                conv_nomes.add(obj.getString("web"));
                                conv_membros.add(s_membros);
                                conv_fotos.add(obj.getString("username"));
                                conv_ids.add(obj.getString("id_app"));
                            }else if(type.equals("top")){
                                ava_nomes.add(obj.getString("web"));
                                ava_membros.add(s_membros);
                                ava_fotos.add(obj.getString("username"));
                                ava_ids.add(obj.getString("id_app"));
                            }

                        } catch (Exception e) {
                            FileLog.e(TAG, e.toString());
                        }

                    }

                    // SETANDO


                    if(type.equals("convites")){


                        // Each row uses a horizontal, non-reversed LinearLayoutManager over its
                        // own RecyclerView.
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerConvites);
                        LinearLayoutManager horizontalLayoutManagaer
                                = new LinearLayoutManager(TabsRoundCanais.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(horizontalLayoutManagaer);
                        adapter = new MyRecyclerViewAdapter(TabsRoundCanais.this, conv_nomes,conv_membros,conv_fotos,conv_ids);
                        adapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                Intent browserIntent = new Intent(TabsRoundCanais.this, DescZapGrupos.class);
                                // The id at the tapped position is parsed as an int. An id that is
                                // not a decimal integer throws NumberFormatException here.
                                browserIntent.putExtra("chat_id",Integer.parseInt(conv_ids.get(position)));
                                startActivity(browserIntent);

                            }
                        });

                        recyclerView.setAdapter(adapter);
                        // The "convites" row chains to "top" after binding.
                        pegaJSON("top");
                    }else if(type.equals("top")){
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerVotados);
                        LinearLayoutManager horizontalLayoutManagaer
                                = new LinearLayoutManager(TabsRoundCanais.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(horizontalLayoutManagaer);
                        adapter = new MyRecyclerViewAdapter(TabsRoundCanais.this, ava_nomes,ava_membros,ava_fotos,ava_ids);
                        adapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                Intent browserIntent = new Intent(TabsRoundCanais.this, DescZapGrupos.class);
                                browserIntent.putExtra("chat_id",Integer.parseInt(ava_ids.get(position)));
                                startActivity(browserIntent);

                            }
                        });

                        // Binding "top" before requesting "novos" fills the rows in order.
                        recyclerView.setAdapter(adapter);

                        // Starts the next request from inside this callback, which is what orders
                        // the loads.
                        pegaJSON("novos");
                    }else if(type.equals("novos")){
                        // "novos" is the last step and starts no further request.
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerNovos);
                        LinearLayoutManager horizontalLayoutManagaer
                                = new LinearLayoutManager(TabsRoundCanais.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(horizontalLayoutManagaer);
                        adapter = new MyRecyclerViewAdapter(TabsRoundCanais.this, new_nomes,new_membros,new_fotos,new_ids);
                        adapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                Intent browserIntent = new Intent(TabsRoundCanais.this, DescZapGrupos.class);
                                browserIntent.putExtra("chat_id",Integer.parseInt(new_ids.get(position)));
                                startActivity(browserIntent);

                            }
                        });

                        recyclerView.setAdapter(adapter);

                    }


                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());

                    // CASO DÊ ERRADO, ESCONDE O TÍTULO DA SEÇÃO
                    if(type.equals("novos")) {
                        novos_text.setVisibility(View.GONE);
                    }else if(type.equals("convites")) {
                        convites_text.setVisibility(View.GONE);
                    } else if(type.equals("top")) {
                        top_text.setVisibility(View.GONE);
                    }

                }
            }

            // A failed request is ignored entirely: no title change and no chained load, so the
            // sections after it never load.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }


    /**
     * Shows the loading dialog only on API 15 and above. Each call creates a new dialog and
     * replaces the reference, so hideZapDialog can only dismiss the newest one.
     */
    public void showZapDialog(){

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                novoDialog = new SpotsDialog(this, R.style.CustomZapDialog);
                novoDialog.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The null check covers a hide call with no earlier show. Any error while dismissing is
     * swallowed.
     */
    public void hideZapDialog(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && novoDialog != null) {
                novoDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }



    /**
     * Pausing only writes a log entry; requests still running keep delivering to this activity.
     */
    @Override
    protected void onPause() {

        super.onPause();

        FileLog.e(TAG,"Pausou!!!");

    }


}
