/*
 * Shows a screen of group listings grouped into horizontal rows ("top", "novos", "ativos",
 * optionally "convites"), filtered by a category chosen from tab buttons, plus one promoted
 * banner. Rows load one after another: pegaJSON fetches a JSON array for one type and appends it
 * to that type's parallel lists, then reloadListas builds the row's RecyclerView with a MoPub
 * ad-interleaving adapter and starts the next fetch (top, then novos, then ativos). A tab click
 * changes id_grupo, bumps loadGeneration so replies from the previous chain are ignored, swaps in
 * empty lists and restarts the chain from "top". getAds runs alongside and fills the banner,
 * reporting impressions and clicks through action.
 */
package org.telegram.zapzap.zapgrupos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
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
import org.telegram.zapzap.zapgrupos.utils.ViewAnimation;
import org.telegram.zchat.SearchToolbarLight;

public class TabsRound extends AppCompatActivity {

    /**
     * Tab clicks cancel envio on handler before reloading; any exception from that call is
     * ignored, so a missing handler does not stop the tab change.
     */
    Runnable envio;
    Handler handler;
    private MyRecyclerViewAdapter adapter;
    private String TAG = "NZGROUPS";
    int contaLoad = 0;
    /**
     * Category id sent as id_grupo in every listing URL; 0 means all categories and is also used
     * for any tab text that matches no known category.
     */
    int id_grupo = 0;
    ArrayList<ImageView> fotos;
    ImageView dest_img;
    TextView dest_text;
    ArrayList<String> id_apps;
    ArrayList<String> url_fotos;

    CardView locais;

    /**
     * Four parallel lists for the "novos" row: index i in each list describes the same group
     * (display name, member text, photo username, id). They are only appended to by pegaJSON
     * replies and replaced wholesale on a tab click.
     */
    ArrayList<String> new_ids;
    ArrayList<String> new_nomes;
    ArrayList<String> new_membros;
    ArrayList<String> new_fotos;
    LinearLayout novos;

    /**
     * Parallel lists for the "ativos" row, filled by the last request of each load chain and shown
     * in recyclerAtivos.
     */
    ArrayList<String> ativos_ids;
    ArrayList<String> ativos_nomes;
    ArrayList<String> ativos_membros;
    ArrayList<String> ativos_fotos;
    LinearLayout ativos;

    /**
     * Parallel lists for the "top" request, shown in recyclerVotados; the getAds failure handler
     * also reads ava_ids to tell whether any listing has loaded yet.
     */
    ArrayList<String> ava_ids;
    ArrayList<String> ava_nomes;
    ArrayList<String> ava_membros;
    ArrayList<String> ava_fotos;
    LinearLayout top;

    /**
     * Parallel lists for the "convites" row; the shown load chain starts at "top" and never
     * requests "convites".
     */
    ArrayList<String> conv_ids;
    ArrayList<String> conv_nomes;
    ArrayList<String> conv_membros;
    ArrayList<String> conv_fotos;
    LinearLayout convites;

    LinearLayout pontos;

    SpotsDialog novoDialog;

    TextView ativos_text;
    TextView convites_text;
    TextView top_text;
    TextView novos_text;
    TextView pontos_text;

    /**
     * Replaced by a new client on every pegaJSON call; getAds declares a local variable with the
     * same name and does not touch this field.
     */
    AsyncHttpClient clientMod;

    int counter = 0;
    /**
     * Incremented on every tab click; each pegaJSON reply compares the value it captured with this
     * one and is dropped when they differ.
     */
    int loadGeneration = 0;
    /**
     * True from the start of a listing request until the chain finishes ("ativos" rendered) or the
     * current generation's request fails; getAds uses it to avoid starting a second chain.
     */
    boolean carregando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_round);
        // The MoPub SDK is initialized before any MoPubRecyclerAdapter is built in reloadListas.
        MoPub.initializeSdk(this, new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build(), null);

        locais = findViewById(R.id.locais);

        // Toolbar and header views must be bound before pegaJSON and getAds run, because both
        // write to these views (text visibility, banner image and title).
        initToolbar();
        initComponent();
        contaLoad = 0;
        // The lists are created before the first request so the reply handler always has somewhere
        // to append.
        fotos = new ArrayList<ImageView>();
        id_apps = new ArrayList<String>();
        url_fotos = new ArrayList<String>();

        new_ids = new ArrayList<String>();
        new_nomes = new ArrayList<String>();
        new_membros = new ArrayList<String>();
        new_fotos = new ArrayList<String>();

        ativos_ids = new ArrayList<String>();
        ativos_nomes = new ArrayList<String>();
        ativos_membros = new ArrayList<String>();
        ativos_fotos = new ArrayList<String>();

        ava_ids = new ArrayList<String>();
        ava_nomes = new ArrayList<String>();
        ava_membros = new ArrayList<String>();
        ava_fotos = new ArrayList<String>();

        conv_ids = new ArrayList<String>();
        conv_nomes = new ArrayList<String>();
        conv_membros = new ArrayList<String>();
        conv_fotos = new ArrayList<String>();

        // Starts the chain top → novos → ativos with id_grupo 0, i.e. all categories.
        pegaJSON("top");

        // The banner request runs alongside the listing chain; neither waits for the other.
        getAds();

    }

    /**
     * Handles every category tab button; the button's visible text is the only input, compared
     * with localized strings, so the mapping follows the current app language.
     */
    public void onButtonTabClick(View view) {
        String texto = ((Button) view).getText().toString();

        try {
            handler.removeCallbacks(envio);
        } catch (Exception e) {

        }

        // The "all" tab shows the screen's own title; any other tab shows its own label as the
        // title.
        if (texto.equals(LocaleController.getString("Z_Todos", R.string.Z_Todos))) {
            getSupportActionBar().setTitle(LocaleController.getString("Z_ZapGrupos", R.string.Z_ZapGrupos));

        } else {
            getSupportActionBar().setTitle(texto);

        }

        View nested_content = (View) findViewById(R.id.nested_content);
        // Runs the fade animation on the content area before the new data arrives.
        ViewAnimation.fadeOutIn(nested_content);

        // Maps the tab label to a server category id; for example the "Z_Games" label sets
        // id_grupo to 10 and the URL ends with &id_grupo=10, while an unmatched label such as the
        // "all" tab falls through to 0.
        if (texto.equals(LocaleController.getString("Z_Amizades", R.string.Z_Amizades))) {
            id_grupo = 1;
        } else if (texto.equals(LocaleController.getString("Z_Cidades", R.string.Z_Cidades))) {
            id_grupo = 3;

        } else if (texto.equals(LocaleController.getString("Z_Cultura", R.string.Z_Cultura))) {
            id_grupo = 4;

        } else if (texto.equals(LocaleController.getString("Z_Diversao", R.string.Z_Diversao))) {
            id_grupo = 5;

        } else if (texto.equals(LocaleController.getString("Z_Esportes", R.string.Z_Esportes))) {
            id_grupo = 8;

        } else if (texto.equals(LocaleController.getString("Z_Games", R.string.Z_Games))) {
            id_grupo = 10;

        } else if (texto.equals(LocaleController.getString("Z_Geral", R.string.Z_Geral))) {
            id_grupo = 11;

        } else if (texto.equals(LocaleController.getString("Z_Namoro", R.string.Z_Namoro))) {
            id_grupo = 2;

        } else if (texto.equals(LocaleController.getString("Z_Noticias", R.string.Z_Noticias))) {
            id_grupo = 14;

        } else if (texto.equals(LocaleController.getString("Z_Musica", R.string.Z_Musica))) {
            id_grupo = 15;

        } else if (texto.equals(LocaleController.getString("Z_Profissoes", R.string.Z_Profissoes))) {
            id_grupo = 16;

        } else if (texto.equals(LocaleController.getString("Z_Religioes", R.string.Z_Religioes))) {
            id_grupo = 17;

        } else if (texto.equals(LocaleController.getString("Z_Adulto", R.string.Z_Adulto))) {
            id_grupo = 9;

        } else if (texto.equals(LocaleController.getString("Z_Tecnologia", R.string.Z_Tecnologia))) {
            id_grupo = 18;

        } else if (texto.equals(LocaleController.getString("Z_Televisao", R.string.Z_Televisao))) {
            id_grupo = 22;

        } else {
            id_grupo = 0;

        }

        contaLoad = 0;
        counter = 0;
        // Invalidates every request already in flight: if a "novos" reply from generation 0
        // arrives after this makes loadGeneration 1, its onSuccess returns at once, so it neither
        // appends to the new lists nor continues the old chain.
        loadGeneration++;
        // New list objects are assigned instead of clearing the old ones; adapters built earlier
        // keep references to the old lists, and the rows are rebuilt with the new lists when their
        // replies arrive.
        fotos = new ArrayList<ImageView>();
        id_apps = new ArrayList<String>();
        url_fotos = new ArrayList<String>();

        new_ids = new ArrayList<String>();
        new_nomes = new ArrayList<String>();
        new_membros = new ArrayList<String>();
        new_fotos = new ArrayList<String>();

        ativos_ids = new ArrayList<String>();
        ativos_nomes = new ArrayList<String>();
        ativos_membros = new ArrayList<String>();
        ativos_fotos = new ArrayList<String>();

        ava_ids = new ArrayList<String>();
        ava_nomes = new ArrayList<String>();
        ava_membros = new ArrayList<String>();
        ava_fotos = new ArrayList<String>();

        conv_ids = new ArrayList<String>();
        conv_nomes = new ArrayList<String>();
        conv_membros = new ArrayList<String>();
        conv_fotos = new ArrayList<String>();

        // Restarts the row chain for the newly selected category.
        pegaJSON("top");

    }

    /**
     * Returns true only when both coarse and fine location are granted; on API 23 and above a
     * missing one triggers a request for both.
     */
    public boolean checkLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // ask for permission
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                // The caller gets false at once; the user's answer arrives later through the
                // activity's permission result callback with request code 2.
                return false;
            }

        }
        // Below API 23 permissions are granted at install time, so this path always reports true.
        return true;
    }

    /**
     * Installs the layout's Toolbar as the action bar with a back icon and the default screen
     * title; the back arrow is handled as android.R.id.home in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(LocaleController.getString("Z_ZapGrupos", R.string.Z_ZapGrupos));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Binds the row header TextViews and the banner views; pegaJSON and getAds write to these, so
     * this must run before either.
     */
    private void initComponent() {

        ativos_text = findViewById(R.id.ativos_text);
        convites_text = findViewById(R.id.convites_text);
        top_text = findViewById(R.id.top_text);
        novos_text = findViewById(R.id.novos_text);
        pontos_text = findViewById(R.id.pontos_text);

        dest_img = findViewById(R.id.dest_img);
        dest_text = findViewById(R.id.dest_text);


    }

    /**
     * Fetches the promoted banner for the current language and binds it to dest_img, dest_text and
     * the locais card.
     */
    public void getAds(){
        final String url_app = "http://" + Variaveis.NEW_LOAD_BALANCE_ZAPZAP + "/ads/showOne.php?app=zapzap&t=grupo&l=" + LocaleController.getCurrentLanguage().toLowerCase();
        FileLog.e("ZCHAT", url_app);

        // Uses a 5000 ms timeout; on timeout onFailure runs and the banner keeps whatever the
        // layout shows.
        AsyncHttpClient clientMod = new AsyncHttpClient();
        clientMod.setTimeout(5000);
        clientMod.get(this, url_app, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e("ZCHAT", "result: " + str);
                    JSONArray ja = new JSONArray(str);
                    // Each entry overwrites the same views and listeners, so with several entries
                    // the last one is displayed and clickable while every entry still gets an
                    // impression report.
                    for (int i=0; i<ja.length(); i++) {
                        final JSONObject jo = ja.getJSONObject(i);

                        dest_text.setText(jo.getString("title"));
                        Picasso.with(TabsRound.this).load(jo.getString("image"))
                                .into(dest_img);

                        // Reports an impression as soon as the entry is bound, before the image
                        // finishes loading.
                        action("imp",jo.getString("id"));

                        // The JSONObject is captured by the listener, so a click reports the click
                        // and opens that entry's link in a browsable ACTION_VIEW intent; any
                        // failure (missing key, no handling activity) is ignored.
                        dest_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    action("click",jo.getString("id"));
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setData(Uri.parse(jo.getString("link")));
                                    startActivity(i);
                                } catch (Exception e) {

                                }
                            }
                        });

                        // The locais card gets the same click behavior as the banner image.
                        locais.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    action("click",jo.getString("id"));
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setData(Uri.parse(jo.getString("link")));
                                    startActivity(i);
                                } catch (Exception e) {

                                }
                            }
                        });

                        FileLog.e("ZCHAT", "getTitle: " + jo.getString("title"));
                        FileLog.e("ZCHAT", "getDescription: " + jo.getString("desc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // Starts the listing chain again only when no request is running and the top,
                // novos and ativos lists are all empty, i.e. nothing has loaded yet.
                if (!carregando && ava_ids.isEmpty() && new_ids.isEmpty() && ativos_ids.isEmpty()) {
                    pegaJSON("top");
                }
            }
        });
    }

    /**
     * Fire-and-forget report of an impression ("imp") or "click" for a banner id; the reply is
     * only logged and nothing on screen changes.
     */
    public void action(String tipo, String id){
        String urlaction = "http://" + Variaveis.NEW_LOAD_BALANCE_ZAPZAP + "/ads/add.php?tipo=" + tipo + "&id=" + id;
        FileLog.e("ZAPZAP", urlaction);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);

        client.get(this, urlaction, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e("ZAPZAP", str);

                } catch (Exception e) {
                    FileLog.e("ZAPZAP", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e("ZAPZAP", error.toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_zapgrupos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes the screen; every other menu item opens the search screen
        // with isGroup set to "1".
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Intent social = new Intent(this, SearchToolbarLight.class);
            social.putExtra("isGroup", "1");
            startActivity(social);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one listing type for the current id_grupo and language, appends the reply to that
     * type's lists, and hands off to reloadListas, which starts the next type. Any type other than
     * the four named ones sends all flags false; "ativos" takes that path.
     */
    public void pegaJSON(final String type) {

        // Headers are reset to visible on each request (convites always hidden) so a header hidden
        // by an earlier parse failure comes back on the next load.
        novos_text.setVisibility(View.VISIBLE);
        convites_text.setVisibility(View.GONE);
        top_text.setVisibility(View.VISIBLE);
        pontos_text.setVisibility(View.VISIBLE);
        ativos_text.setVisibility(View.VISIBLE);

        String n_bandeira = LocaleController.getCurrentLanguage().toLowerCase();

        String url;
        // Only one of the four flags is true per request; for example type "novos" with language
        // "pt" and id_grupo 10 sends novos=true&bandeira=pt&canais=0&id_grupo=10.
        if (type.equals("novos")) {
            url = "http://" + Variaveis.SERVICE_ZAPZAP + "/getZapGC.php?pontos=false&convites=false&top=false&novos=true&bandeira=" + n_bandeira + "&canais=0&id_grupo=" + id_grupo;
        } else if (type.equals("convites")) {
            url = "http://" + Variaveis.SERVICE_ZAPZAP + "/getZapGC.php?pontos=false&convites=true&top=false&novos=false&bandeira=" + n_bandeira + "&canais=0&id_grupo=" + id_grupo;
        } else if (type.equals("top")) {
            url = "http://" + Variaveis.SERVICE_ZAPZAP + "/getZapGC.php?pontos=false&convites=false&top=true&novos=false&bandeira=" + n_bandeira + "&canais=0&id_grupo=" + id_grupo;
        } else if (type.equals("pontos")) {
            url = "http://" + Variaveis.SERVICE_ZAPZAP + "/getZapGC.php?pontos=true&convites=false&top=false&novos=false&bandeira=" + n_bandeira + "&canais=0&id_grupo=" + id_grupo;
        } else {
            url = "http://" + Variaveis.SERVICE_ZAPZAP + "/getZapGC.php?pontos=false&convites=false&top=false&novos=false&bandeira=" + n_bandeira + "&canais=0&id_grupo=" + id_grupo;
        }

        FileLog.e(TAG, "TYPE: " + type);
        FileLog.e(TAG, "URL: " + url);
        clientMod = new AsyncHttpClient();
        // Captured so the reply can tell whether a tab click happened since this request was sent.
        final int generation = loadGeneration;
        carregando = true;

        clientMod.get(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale reply stops here, which also ends the old chain because reloadListas is
                // never reached.
                if (generation != loadGeneration) return;
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONArray ja = new JSONArray(str);
                    // Each item is parsed in its own try, so an item missing a key is logged and
                    // skipped while the rest of the array is still stored.
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            JSONObject jo = ja.getJSONObject(i);

                            // Member label built from the "qtd" field; qtd "120" gives "120 "
                            // followed by the localized Z_Membros text.
                            String s_membros = jo.getString("qtd") + " " + LocaleController.getString("Z_Membros", R.string.Z_Membros);

                            if (type.equals("novos")) {
                                new_nomes.add(jo.getString("web"));
                                new_membros.add(s_membros);
                                new_fotos.add(jo.getString("username"));
                                new_ids.add(jo.getString("id_app"));
                            } else if (type.equals("convites")) {
                                conv_nomes.add(jo.getString("web"));
                                conv_membros.add(s_membros);
                                conv_fotos.add(jo.getString("username"));
                                conv_ids.add(jo.getString("id_app"));
                            } else if (type.equals("top")) {
                                ava_nomes.add(jo.getString("web"));
                                ava_membros.add(s_membros);
                                ava_fotos.add(jo.getString("username"));
                                ava_ids.add(jo.getString("id_app"));
                            } else if (type.equals("pontos")) {
                            } else if (type.equals("ativos")) {
                                ativos_nomes.add(jo.getString("web"));
                                ativos_membros.add(s_membros);
                                ativos_fotos.add(jo.getString("username"));
                                ativos_ids.add(jo.getString("id_app"));
                            }

                        } catch (Exception e) {
                            FileLog.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    // Builds this type's row and starts the next request in the chain.
                    reloadListas(type);
                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());
                    e.printStackTrace();
                    // When the whole body fails to decode or parse, only this type's header is
                    // hidden; reloadListas still runs so the row shows whatever is in the lists
                    // and the chain continues.
                    if (type.equals("novos")) {
                        novos_text.setVisibility(View.GONE);
                    } else if (type.equals("convites")) {
                        convites_text.setVisibility(View.GONE);
                    } else if (type.equals("top")) {
                        top_text.setVisibility(View.GONE);
                    } else if (type.equals("pontos")) {
                        pontos_text.setVisibility(View.GONE);
                    } else {
                        ativos_text.setVisibility(View.GONE);
                    }
                    reloadListas(type);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure ends the chain here, since reloadListas is not called;
                // carregando is reset only if no tab click has happened since, so a newer chain
                // keeps its flag.
                if (generation == loadGeneration) carregando = false;
            }
        });

    }

    /**
     * Builds one row per call and then starts the next request: convites → top → novos → ativos,
     * with ativos ending the chain. Each call replaces the row's adapter with a new one over the
     * current lists.
     */
    public void reloadListas(final String type) {

        if (type.equals("convites")) {

            // Maps native ad fields onto the views of recyclerview_item_ads so ads can appear in
            // the same row as group cards.
            ViewBinder myViewBinder = new ViewBinder.Builder(R.layout.recyclerview_item_ads)
                    .titleId(R.id.nome_aa)
                    .textId(R.id.membros_aa)
                    .iconImageId(R.id.foto_aa)
                    .callToActionId(R.id.action_aa)
                    .build();

            RecyclerView recyclerView = findViewById(R.id.recyclerConvites);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(TabsRound.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);

            MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, conv_nomes, conv_membros, conv_fotos, conv_ids);

            // Wraps the group adapter so MoPub inserts ads at repeating positions spaced every 5
            // items; the adapter positions therefore no longer match list indices.
            final MoPubRecyclerAdapter myMoPubAdapter =
                    new MoPubRecyclerAdapter(this, adapter, MoPubNativeAdPositioning
                    .clientPositioning()
                    .enableRepeatingPositions(5));

            MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(myViewBinder);

            adapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent urls = new Intent(TabsRound.this, DescZapGrupos.class);
                    // The click position counts inserted ads, so getOriginalPosition converts it
                    // back to the list index before the id is parsed as an int and passed to the
                    // details screen as chat_id.
                    urls.putExtra("chat_id", Integer.parseInt(conv_ids.get(myMoPubAdapter.getOriginalPosition(position))));
                    startActivity(urls);
                }
            });

            myMoPubAdapter.registerAdRenderer(myRenderer);

            recyclerView.setAdapter(myMoPubAdapter);

            myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");

            // After the convites row, loading continues with "top".
            pegaJSON("top");

        } else if (type.equals("top")) {

            ViewBinder myViewBinder = new ViewBinder.Builder(R.layout.recyclerview_item_ads)
                    .titleId(R.id.nome_aa)
                    .textId(R.id.membros_aa)
                    .iconImageId(R.id.foto_aa)
                    .callToActionId(R.id.action_aa)
                    .build();

            // The "top" request feeds recyclerVotados.
            RecyclerView recyclerView = findViewById(R.id.recyclerVotados);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(TabsRound.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);

            MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, ava_nomes, ava_membros, ava_fotos, ava_ids);

            final MoPubRecyclerAdapter myMoPubAdapter =
                    new MoPubRecyclerAdapter(this, adapter, MoPubNativeAdPositioning
                            .clientPositioning()
                            .enableRepeatingPositions(5));

            MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(myViewBinder);

            adapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent urls = new Intent(TabsRound.this, DescZapGrupos.class);
                    urls.putExtra("chat_id", Integer.parseInt(ava_ids.get(myMoPubAdapter.getOriginalPosition(position))));
                    startActivity(urls);
                }
            });

            myMoPubAdapter.registerAdRenderer(myRenderer);

            recyclerView.setAdapter(myMoPubAdapter);

            myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");

            // Next step of the chain: "top" is followed by "novos".
            pegaJSON("novos");

        } else if (type.equals("novos")) {

            ViewBinder myViewBinder = new ViewBinder.Builder(R.layout.recyclerview_item_ads)
                    .titleId(R.id.nome_aa)
                    .textId(R.id.membros_aa)
                    .iconImageId(R.id.foto_aa)
                    .callToActionId(R.id.action_aa)
                    .build();

            RecyclerView recyclerView = findViewById(R.id.recyclerNovos);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(TabsRound.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);

            MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, new_nomes, new_membros, new_fotos, new_ids);

            final MoPubRecyclerAdapter myMoPubAdapter =
                    new MoPubRecyclerAdapter(this, adapter, MoPubNativeAdPositioning
                            .clientPositioning()
                            .enableRepeatingPositions(5));

            MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(myViewBinder);

            adapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent urls = new Intent(TabsRound.this, DescZapGrupos.class);
                    urls.putExtra("chat_id", Integer.parseInt(new_ids.get(myMoPubAdapter.getOriginalPosition(position))));
                    startActivity(urls);
                }
            });

            myMoPubAdapter.registerAdRenderer(myRenderer);

            recyclerView.setAdapter(myMoPubAdapter);

            myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");

            // "novos" is followed by "ativos", the last request of the chain.
            pegaJSON("ativos");

        } else if (type.equals("ativos")) {

            ViewBinder myViewBinder = new ViewBinder.Builder(R.layout.recyclerview_item_ads)
                    .titleId(R.id.nome_aa)
                    .textId(R.id.membros_aa)
                    .iconImageId(R.id.foto_aa)
                    .callToActionId(R.id.action_aa)
                    .build();

            RecyclerView recyclerView = findViewById(R.id.recyclerAtivos);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(TabsRound.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);

            MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, ativos_nomes, ativos_membros, ativos_fotos, ativos_ids);

            final MoPubRecyclerAdapter myMoPubAdapter =
                    new MoPubRecyclerAdapter(this, adapter, MoPubNativeAdPositioning
                            .clientPositioning()
                            .enableRepeatingPositions(5));

            MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(myViewBinder);

            adapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent urls = new Intent(TabsRound.this, DescZapGrupos.class);
                    urls.putExtra("chat_id", Integer.parseInt(ativos_ids.get(myMoPubAdapter.getOriginalPosition(position))));
                    startActivity(urls);
                }
            });

            myMoPubAdapter.registerAdRenderer(myRenderer);

            recyclerView.setAdapter(myMoPubAdapter);

            myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
            // The chain is complete, so getAds failure may start a new one if the lists are still
            // empty.
            carregando = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only logs; loading continues while the screen is paused.
        FileLog.e(TAG, "Pausou!!!");
    }

    /**
     * Shows a loading dialog on API 15 and above; each call creates a new dialog and keeps only
     * the newest in novoDialog.
     */
    public void showZapDialog() {
        try {
            if (Build.VERSION.SDK_INT >= 15) {
                novoDialog = new SpotsDialog(this, R.style.CustomZapDialog);
                novoDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the dialog held in novoDialog, if any; errors during dismissal are ignored.
     */
    public void hideZapDialog() {
        try {
            if (Build.VERSION.SDK_INT >= 15) {
                if (novoDialog != null) {
                    novoDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

}
