/*
 * Loads a list of groups or channels from an HTTP JSON endpoint and shows it in a grid
 * RecyclerView, with the list adapter wrapped in a native-ad adapter that inserts ad slots.
 * onCreateView keeps the inflated root in the view field and starts the default listing through
 * pegaJSON. The search view in the options menu calls pegaJSONMundo once the query is longer than
 * two characters, and closing the search calls pegaJSON again. Each successful response replaces
 * items and mAdapter and sets up the RecyclerView again, so the last response to arrive decides
 * what the grid shows. The two loaders handle item clicks differently.
 */
package com.app.sample.recipe.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.sample.recipe.ActivityMain;
import com.app.sample.recipe.ActivityMainCanais;
import com.app.sample.recipe.ActivityRecipeDetailsZap;
import com.app.sample.recipe.R;
import com.app.sample.recipe.adapter.RecipeGridAdapterZap;
import com.app.sample.recipe.data.Tools;
import com.app.sample.recipe.model.Category;
import com.app.sample.recipe.model.RecipeZap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.LaunchActivity;
import org.telegram.zapzap.Variaveis;

public class ExploreFragment extends Fragment {

    public DrawerLayout drawer;
    /**
     * Inner list adapter, replaced on every successful response; the RecyclerView itself holds the
     * ad wrapper around it.
     */
    private RecipeGridAdapterZap mAdapter;
    private RecyclerView recyclerView;
    /**
     * Root layout from onCreateView; the response callbacks look up the RecyclerView in it, so it
     * must be set before any request completes.
     */
    private View view;

    String TAG = "NZapgrupos";
    private LinearLayout lyt_notfound;

    /**
     * Replaced by a new list at the start of each successful parse, before any element is read.
     */
    List<RecipeZap> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_explore, null);
        // Ad SDK initialization runs each time the view is created, with no completion listener.
        MoPub.initializeSdk(getActivity(), new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build(), null);
        // Without this the fragment's onCreateOptionsMenu would not be called, and the search view
        // would never be set up.
        setHasOptionsMenu(true);
        // The request is asynchronous, so the empty view is returned first and the grid is filled
        // when the response arrives.
        pegaJSON();
        return view;
    }

    /**
     * Set in onCreateOptionsMenu from the search item's action view; its listeners drive both
     * loaders.
     */
    private SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_explore, menu);
        // The refresh item gets a flag icon at the end of this method and is handled only by
        // onOptionsItemSelected.
        MenuItem bandeiraItem = menu.findItem(R.id.action_refresh);


        final MenuItem searchItem = menu.findItem(R.id.action_search);


        MenuItem action_rate = menu.findItem(R.id.action_rate);
        action_rate.setIcon(Theme.getThemedDrawable(getActivity(), R.drawable.ic_action_action_list, Theme.key_actionBarDefaultTitle));

        // The search item always stays in the action bar and collapses into its action view.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchItem.setIcon(Theme.getThemedDrawable(getActivity(), R.drawable.ic_menu_search, Theme.key_actionBarDefaultTitle));

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The view is expanded here and collapsed again by onActionViewCollapsed below, so the
        // menu starts with search closed.
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.busca_zapgrupos));
       // Support-library internal ids reach the text field and close button so they can take the
       // action bar title color.
       final EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        searchEditText.setHintTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        final ImageView searchCloseIcon = (ImageView)searchView.findViewById(R.id.search_close_btn);

        // The close icon comes from the R class of another package, not from this app's R.
        searchCloseIcon.setImageDrawable(Theme.getThemedDrawable(getActivity(), com.pelbenix.zapzap.R.drawable.ic_close_white, Theme.key_actionBarDefaultTitle));


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; results
                // already come from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                try
                {
                    FileLog.e(TAG, "BUSCANDO: ---------> " + s);
                    FileLog.e(TAG, "BUSCANDO: ---------> " + s.length());
                    // Queries of 0 to 2 characters start nothing: "ab" is ignored and "abc" calls
                    // pegaJSONMundo("abc"). After that, every change starts a new request.
                    if (s.length()>2) {
                       pegaJSONMundo(s);
                    }
                }
                catch (Exception e)
                {
                    FileLog.e(TAG, e.toString());
                }

                // The change is always reported as handled, even when the request setup threw.
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FileLog.e(TAG, "BUSCANDO: ---------> onClick");
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {

                FileLog.e(TAG, "BUSCANDO: ---------> onClose");
                // Closing the search restores the default listing; returning false lets the
                // SearchView clear and collapse as usual.
                pegaJSON();

                return false;
            }
        });
        searchView.onActionViewCollapsed();


        // The icon name is built from the lowercased language code, for example "pt" gives
        // "bandeira_pt", and is looked up in the package named on the next line.
        String n_bandeira = LocaleController.getCurrentLanguage().toLowerCase();
        bandeiraItem.setIcon(getActivity().getResources().getIdentifier("bandeira_"+n_bandeira,"drawable", "org.telegram.messenger.erick"));
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item only shows a Snackbar with its title followed by " clicked"; it does
        // not reload the list.
        if (item.getItemId() == R.id.action_refresh) {
            Snackbar.make(view, item.getTitle() + " clicked", Snackbar.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    AlertDialog novoDialog;


    /**
     * Builds the default listing URL from the lowercased language code and the "novos" and
     * "canais" flags, requests it, and rebuilds the grid from the JSON array in the response.
     */
    public void pegaJSON()
    {
        showZapDialog();
        String n_bandeira = LocaleController.getCurrentLanguage().toLowerCase();
        String url = "https://"+ Variaveis.AWS_URL_PRIVATEHOST +"/grupos/grupos_json.php?bandeira="+n_bandeira+"&novos="+ ApplicationLoader.getInstance().getGruposNovos()+"&canais="+ ApplicationLoader.getInstance().getZapCanais();
        FileLog.e(TAG, "URL: "+url);
        // A new client is created for each call, so earlier requests are not cancelled and may
        // still finish later.
        AsyncHttpClient clientMod = new AsyncHttpClient();
        clientMod.get(getActivity(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {


                try {
                    // The body is decoded as UTF-8 and must be a JSON array; anything else throws,
                    // is logged below, and leaves the earlier grid in place.
                    String str = new String(response, "UTF-8");
                    FileLog.e(TAG, "JSON ---->>>>" + str);
                    JSONArray ja = new JSONArray(str);
                    items = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        // Each element is parsed in its own try, so a missing key or a non-numeric
                        // id_app drops only that element.
                        try {
                            JSONObject obj = ja.getJSONObject(i);

                            // The category arrays are read from resources again for every element,
                            // and index 1 is taken, so they need at least two entries.
                            Category category = getItemCategory(getActivity()).get(1);
                            RecipeZap item;
                            // Both branches build the same RecipeZap from the same keys; the
                            // channel flag does not change the item.
                            if (ApplicationLoader.getInstance().getZapCanais()) {
                                // The fourth argument is a two-line text: the "votados" value
                                // followed by " stars", then the "qtd" value followed by "
                                // members", each after a symbol prefix.
                                item = new RecipeZap(Long.parseLong(obj.getString("id_app")), obj.getString("web"),
                                        obj.getString("administracao"), "\uD83C\uDF1F " + obj.getString("votados") + " stars\n"
                                        + "\uD83D\uDC64 " + obj.getString("qtd") + " members", category, obj.getString("descricao_g"), obj.getString("link"),obj.getString("video"));
                            } else {
                                item = new RecipeZap(Long.parseLong(obj.getString("id_app")), obj.getString("web"),
                                        obj.getString("administracao"), "\uD83C\uDF1F " + obj.getString("votados") + " stars\n"
                                        + "\uD83D\uDC64 " + obj.getString("qtd") + " members", category, obj.getString("descricao_g"), obj.getString("link"), obj.getString("video"));
                            }
                            FileLog.e(TAG, "LISTAGEM ---->>>>" + obj.getString("web"));
                            items.add(item);

                        } catch (Exception e) {
                            FileLog.e(TAG, e.toString());
                        }
                    }

                    // The adapter is built from the finished list; elements that were skipped do
                    // not leave gaps.
                    mAdapter = new RecipeGridAdapterZap(getActivity(), items);


                    // Setting the ViewBinder for the static native ads:
                    final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.item_recipe_ads)
                            .iconImageId(R.id.image)
                            .titleId(R.id.name)
                            .textId(R.id.duration)
                            .build();
                    // Server positioning lets the ad adapter decide where ad slots go between the
                    // list items.
                    final MoPubRecyclerAdapter myMoPubAdapter = new MoPubRecyclerAdapter(getActivity(), mAdapter, MoPubNativeAdPositioning.serverPositioning());
                    final MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
                    myMoPubAdapter.registerAdRenderer(myRenderer);
                    // Looked up again on every response; this needs view from onCreateView.
                    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                    lyt_notfound = (LinearLayout) view.findViewById(R.id.lyt_notfound);

                    // The column count comes from Tools.getGridSpanCount for the current activity.
                    LinearLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), Tools.getGridSpanCount(getActivity()));
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                    // The click listener goes on the inner adapter; the wrapper passes item
                    // positions through to it.
                    mAdapter.setOnItemClickListener(new RecipeGridAdapterZap.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, RecipeZap obj, int position) {

                            if (ApplicationLoader.getInstance().getZapCanais()) {
                                // On API 17 and later the detail screen opens with the tapped
                                // image view. The host activity is cast to ActivityMainCanais or
                                // ActivityMain, depending on the channel flag, and must be of that
                                // type.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    ActivityRecipeDetailsZap.navigate((ActivityMainCanais)getActivity(), v.findViewById(R.id.image), obj);

                                } else {
                                    // On older versions the host activity finishes and the item's
                                    // link is passed to LaunchActivity instead.
                                    getActivity().finish();
                                    LaunchActivity.getInstance().runLinkRequest(null, obj.getLink(), null, null, null, null, false, 0, null, 0);

                                }
                            }
                            else {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    ActivityRecipeDetailsZap.navigate((ActivityMain)getActivity(), v.findViewById(R.id.image), obj);

                                } else {
                                    getActivity().finish();
                                    LaunchActivity.getInstance().runLinkRequest(null, obj.getLink(), null, null, null, null, false, 0, null, 0);

                                }
                            }
                        }
                    });

                    // The RecyclerView gets the ad wrapper, not mAdapter, so ad rows are mixed in
                    // with the list rows.
                    recyclerView.setAdapter(myMoPubAdapter);


                    FileLog.e(TAG, "Grupos Mopub CX1");
                    // Load ads.
                    myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
                } catch (Exception e) {
                    // A top-level failure, such as a body that is not a JSON array, is only
                    // logged.
                    FileLog.e(TAG, e.toString());
                }



                // The progress hook runs after both a parsed response and a logged failure.
                try {
                    hideZapDialog();
                }
                catch (Exception e)
                {

                    FileLog.e(TAG, e.toString());
                }


            }

            // A failed request only hides the progress hook; the grid keeps what it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResposne, Throwable e) {

                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                try {hideZapDialog();}
                catch (Exception e1){FileLog.e(TAG, e1.toString());}
            }
        });
    }

    /**
     * Builds one Category per entry of three parallel resource arrays; name_cat must have at least
     * as many entries as img_cat. The id comes from "0" + i, so i = 3 gives "03" and then 3. A
     * missing drawable gives -1, and the last argument is always 5.
     */
    public static List<Category> getItemCategory(Context ctx) {
        List<Category> items = new ArrayList<>();
        TypedArray img_cat = ctx.getResources().obtainTypedArray(R.array.category_photos);
        TypedArray ic_cat = ctx.getResources().obtainTypedArray(R.array.category_icon);
        String[] name_cat = ctx.getResources().getStringArray(R.array.category_names);
        for (int i = 0; i < img_cat.length(); i++) {
            Category item = new Category(Long.parseLong("0" + i), name_cat[i], img_cat.getResourceId(i, -1), ic_cat.getResourceId(i, -1), 5);
            items.add(item);
        }
        return items;
    }



    /**
     * Searches with the query and the channel flag and rebuilds the grid from the results. Clicks
     * here open a zap:resolve URI instead of the detail screen.
     */
    public void pegaJSONMundo(String busca) {

       try
       {
           showZapDialog();

           // The query is URL-encoded as UTF-8, so "a b" becomes "a+b"; String.valueOf turns a
           // null query into "null". Encoding can throw a checked exception, which is why the
           // whole setup is in a try.
           String urlComentarios = "https://"+ Variaveis.AWS_URL_PRIVATEHOST +"/grupos/json_canais_mundo_search.php?busca=" + URLEncoder.encode(String.valueOf(busca), "UTF-8")+"&isCanal="+ ApplicationLoader.getInstance().getZapCanais();
           FileLog.e(TAG, urlComentarios);
           AsyncHttpClient clientComent = new AsyncHttpClient();
           // The timeout is 120000 ms, which is two minutes.
           clientComent.setTimeout(120000);
           clientComent.get(getActivity(), urlComentarios, new AsyncHttpResponseHandler() {
               @Override
               public void onStart() {
                   // called before request is started
               }

               @Override
               public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                   try {
                       String str = new String(arg2, "UTF-8");
                       FileLog.e(TAG, str);
                       JSONArray ja = new JSONArray(str);
                       items = new ArrayList<>();
                       for (int i = 0; i < ja.length(); i++) {
                           // Elements have no try of their own, so one bad element stops the loop
                           // and the grid is not rebuilt. The items field already holds the
                           // partial new list by then.
                           JSONObject obj = ja.getJSONObject(i);
                           Category category = getItemCategory(getActivity()).get(1);
                           // Built from the keys id, titulo, img, qtd, informacoes and username.
                           // The username goes in the link slot, the video field is "0", and the
                           // description shows only the member count.
                           RecipeZap item = new RecipeZap(Long.parseLong(obj.getString("id")), obj.getString("titulo"),
                                   obj.getString("img"), "\uD83D\uDC64 " + obj.getString("qtd") + " members", category, obj.getString("informacoes"), obj.getString("username"), "0");
                           items.add(item);
                       }
                       mAdapter = new RecipeGridAdapterZap(getActivity(), items);


                       // Setting the ViewBinder for the static native ads:
                       final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.item_recipe_ads)
                               .iconImageId(R.id.image)
                               .titleId(R.id.name)
                               .textId(R.id.duration)
                               .build();
                       final MoPubRecyclerAdapter myMoPubAdapter = new MoPubRecyclerAdapter(getActivity(), mAdapter, MoPubNativeAdPositioning.serverPositioning());
                       final MoPubStaticNativeAdRenderer myRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
                       myMoPubAdapter.registerAdRenderer(myRenderer);
                       recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                       lyt_notfound = (LinearLayout) view.findViewById(R.id.lyt_notfound);

                       LinearLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), Tools.getGridSpanCount(getActivity()));
                       recyclerView.setLayoutManager(mLayoutManager);
                       recyclerView.setHasFixedSize(true);
                       recyclerView.setItemAnimator(new DefaultItemAnimator());

                       mAdapter.setOnItemClickListener(new RecipeGridAdapterZap.OnItemClickListener() {
                           @Override
                           public void onItemClick(View v, RecipeZap obj, int position) {
                               FileLog.e(TAG,obj.getLink());
                               // In search results the link field holds the username from the
                               // response, and it is opened as a zap:resolve domain.
                               Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zap:resolve?domain="+ obj.getLink()));
                               startActivity(browserIntent);

                           }
                       });

                       // As in the default listing, the ad wrapper goes on the RecyclerView and
                       // ads load after it is attached.
                       recyclerView.setAdapter(myMoPubAdapter);


                       FileLog.e(TAG, "Grupos Mopub CX1");
                       // Load ads.
                       myMoPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");

                   } catch (Exception e) { e.printStackTrace();}


                   // Outside the try, so it runs after a parsed response and also after one whose
                   // parsing failed.
                   hideZapDialog();


               }

               @Override
               public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                   // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                   try {hideZapDialog();}
                   catch (Exception e1){e1.printStackTrace();}
               }
           });
       }
       catch (Exception e)
       {
           // Catches failures while encoding or setting up the request; no request is made then,
           // and the grid stays as it was.
           FileLog.e(TAG, e.toString());
       }


    }


    // Progress indicator hooks; currently no-ops.
    public void showZapDialog() {
    }
    public void hideZapDialog() {

    }
}
