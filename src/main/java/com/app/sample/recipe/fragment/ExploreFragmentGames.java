/*
 * Shows a grid of game entries fetched from a remote JSON endpoint, and opens an entry's link when
 * it is tapped. onCreateView inflates the layout, keeps it in the view field and calls pegaJSON,
 * whose response callback later finds the RecyclerView inside that view, builds RecipeZap items
 * into the shared items list and attaches a new RecipeGridAdapterZap. pegaJSONMundo fills the same
 * grid from a search endpoint in the same way. Each request calls showZapDialog first, and every
 * success or failure path ends in hideZapDialog, which dismisses whatever dialog novoDialog holds.
 */
package com.app.sample.recipe.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.sample.recipe.R;
import com.app.sample.recipe.adapter.RecipeGridAdapterZap;
import com.app.sample.recipe.data.Tools;
import com.app.sample.recipe.model.Category;
import com.app.sample.recipe.model.RecipeZap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.zapzap.Variaveis;

public class ExploreFragmentGames extends Fragment {

    /**
     * Tag passed to every FileLog call in this fragment, including those inside the HTTP
     * callbacks.
     */
    String TAG = "ZAPGAMES";
    private SearchView searchView;
    private RecyclerView recyclerView;
    private LinearLayout lyt_notfound;
    private RecipeGridAdapterZap mAdapter;
    /**
     * Replaced with a new list on each successful response rather than appended to, so the grid
     * only ever shows the latest result.
     */
    List<RecipeZap> items;
    /**
     * Holds the loading dialog from the most recent showZapDialog call; it stays null if that call
     * skipped creating one.
     */
    AlertDialog novoDialog;
    public DrawerLayout drawer;
    private View view;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because the asynchronous callbacks look up
        // recyclerView and lyt_notfound from it after this method has returned.
        view = inflater.inflate(R.layout.fragment_explore, null);
        setHasOptionsMenu(true);

        // A fresh request starts every time the view is created, so recreating the fragment
        // refetches the list.
        pegaJSON();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_visitas, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The refresh action finishes the hosting activity; the call still falls through to
            // the superclass afterwards.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the visibility of every item in the menu except the one passed as exception, which is
     * compared by reference and left untouched.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }


    public void pegaJSON() {

        // The dialog is shown before the request starts, and both response callbacks dismiss it.
        showZapDialog();
        UserConfig.getCurrentUser();
        String urlOFFERS = "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/v2/getGames";
        FileLog.e(TAG, "URL: " + urlOFFERS);

        AsyncHttpClient clientMod = new AsyncHttpClient();
        clientMod.get(getActivity(), urlOFFERS, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String str = null;
                    // Decoding or JSON errors jump to the outer catch, so the grid is never set
                    // up, but the dialog is still hidden below.
                    str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG, "JSON ---->>>>" + str);
                    JSONArray ja = new JSONArray(str);
                    items = new ArrayList<>();

                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            JSONObject obj = ja.getJSONObject(i);
                            // The category list is rebuilt for every entry and index 1 is taken.
                            // If the category arrays have fewer than two entries, the exception is
                            // caught below and that entry is skipped.
                            Category category = getItemCategory(getActivity()).get(1);
                            // Takes gameName, foto, currentBot (prefixed with "@") and linkToCopy
                            // from the JSON object. The id 0 and the strings "descricao" and
                            // "video" are fixed for every game.
                            RecipeZap item = new RecipeZap(0, obj.getString("gameName"), obj.getString("foto"), "@" + obj.getString("currentBot"), category, "descricao", obj.getString("linkToCopy"), "video");
                            FileLog.e(TAG, "LISTAGEM ---->>>>" + obj.getString("gameName"));
                            items.add(item);
                        } catch (Exception e) {
                            FileLog.e(TAG, e.toString());
                        }
                    }

                    mAdapter = new RecipeGridAdapterZap(getActivity(), items);
                    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                    lyt_notfound = (LinearLayout) view.findViewById(R.id.lyt_notfound);

                    // The column count comes from Tools.getGridSpanCount for the current activity.
                    LinearLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), Tools.getGridSpanCount(getActivity()));
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    mAdapter.setOnItemClickListener(new RecipeGridAdapterZap.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, RecipeZap obj, int position) {

                            String deepLink = "zap:resolve?domain=" + obj.getLink().replace("https://t.me/", "");
                            // The games notice is shown only on the first click
                            boolean Z_AvisoGames = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("Z_AvisoGamesA", false);
                            // The flag is saved before the dialog is shown, so the notice appears
                            // at most once per install, even if the dialog is closed some other
                            // way.
                            if (!Z_AvisoGames) {
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("Z_AvisoGamesA", true).apply();

                                new SweetAlertDialog(getActivity(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                                        .setTitleText(LocaleController.getString("app_name", R.string.app_name))
                                        .setCustomImage(com.pelbenix.zapzap.R.drawable.ic_ab_logo)
                                        .setContentText(LocaleController.getString("Z_AvisoGames", com.pelbenix.zapzap.R.string.Z_AvisoGames))
                                        .setConfirmText(LocaleController.getString("OK", org.telegram.messenger.R.string.OK))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                FileLog.e(TAG, obj.getLink());
                                                // Opens the raw link with ACTION_VIEW and then
                                                // finishes the host activity, so the user leaves
                                                // this screen once the link is handed off.
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getLink()));
                                                startActivity(browserIntent);
                                                getActivity().finish();
                                            }
                                        }).show();
                            } else {
                                FileLog.e(TAG, obj.getLink());
                                // After the first tap, the link opens immediately without the
                                // notice.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getLink()));
                                startActivity(browserIntent);
                                getActivity().finish();
                            }


                        }
                    });

                    recyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());
                }
                // Kept in its own try block so the dialog is dismissed whether or not building the
                // grid succeeded.
                try {
                    hideZapDialog();
                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                try {
                    // On failure the dialog is dismissed and nothing else changes, so any earlier
                    // grid contents stay on screen.
                    hideZapDialog();
                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());
                }

            }
        });

    }

    /**
     * Builds one Category per entry of the category_photos array, pairing it with the same index
     * in category_icon and category_names. The names array must be at least as long as the photos
     * array. The id is "0" + i parsed back, so i = 3 gives "03", which is 3. getResourceId returns
     * -1 when an entry has no resource. Every category gets the fixed value 5.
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
     * Runs a search against a different endpoint and replaces the grid contents with the matching
     * entries.
     */
    public void pegaJSONMundo(String busca) {

        try {
            showZapDialog();
            // The search text is percent-encoded with Uri.encode. The isCanal parameter comes from
            // ApplicationLoader's getZapCanais value.
            String urlComentarios = "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/grupos/json_canais_mundo_search.php?busca=" + Uri.encode(busca) + "&isCanal=" + ApplicationLoader.getInstance().getZapCanais();
            FileLog.e(TAG, urlComentarios);

            AsyncHttpClient clientComent = new AsyncHttpClient();
            // The timeout of 120000 ms is two minutes, allowing slow search responses.
            clientComent.setTimeout(120000);
            clientComent.get(getActivity(), urlComentarios, new AsyncHttpResponseHandler() {


                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        String str = new String(responseBody, "UTF-8");
                        FileLog.e(TAG, str);
                        JSONArray ja = new JSONArray(str);
                        items = new ArrayList<>();
                        // Unlike pegaJSON, there is no per-entry catch here. One bad object, or an
                        // id that does not parse as a long, aborts the whole list and leaves the
                        // grid as it was.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject obj = ja.getJSONObject(i);

                            Category category = getItemCategory(getActivity()).get(1);
                            // The subtitle is a fixed prefix character followed by the member
                            // count. For example, qtd "42" gives the prefix plus " 42 members".
                            // The username is passed in the position that pegaJSON fills with
                            // linkToCopy, and the last argument is "0".
                            RecipeZap item = new RecipeZap(Long.parseLong(obj.getString("id")), obj.getString("titulo"), obj.getString("img"), "\uD83D\uDC64 " + obj.getString("qtd") + " members", category, obj.getString("informacoes"), obj.getString("username"), "0");
                            items.add(item);

                        }

                        mAdapter = new RecipeGridAdapterZap(getActivity(), items);
                        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                        lyt_notfound = (LinearLayout) view.findViewById(R.id.lyt_notfound);

                        LinearLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), Tools.getGridSpanCount(getActivity()));
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        mAdapter.setOnItemClickListener(new RecipeGridAdapterZap.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, RecipeZap obj, int position) {

                                // This shares the Z_AvisoGamesA flag with pegaJSON, so seeing the
                                // notice in either list marks it as seen for both.
                                boolean Z_AvisoGames = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("Z_AvisoGamesA", false);
                                if (!Z_AvisoGames) {
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("Z_AvisoGamesA", true).apply();
                                    new SweetAlertDialog(getActivity(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                                            .setTitleText(LocaleController.getString("app_name", R.string.app_name))
                                            .setCustomImage(com.pelbenix.zapzap.R.drawable.ic_ab_logo)
                                            .setContentText(LocaleController.getString("Z_AvisoGames", com.pelbenix.zapzap.R.string.Z_AvisoGames))
                                            .setConfirmText(LocaleController.getString("OK", org.telegram.messenger.R.string.OK))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    // In this listener, tapping only dismisses the
                                                    // notice and logs the link. No activity is started.
                                                    sweetAlertDialog.dismiss();
                                                    FileLog.e(TAG, obj.getLink());
                                                }
                                            }).show();
                                } else {
                                    FileLog.e(TAG, obj.getLink());
                                }


                            }
                        });
                        recyclerView.setAdapter(mAdapter);

                        FileLog.e(TAG, "Grupos Mopub CX1");

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                    // This call sits outside the try block, but hideZapDialog catches its own
                    // exceptions.
                    hideZapDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    try {

                        // On failure only the dialog is dismissed; no message is shown to the
                        // user.
                        hideZapDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building the request, such as a null activity. In
            // that case the dialog shown above is not dismissed here.
            FileLog.e(TAG, e.toString());
        }

    }


    public void showZapDialog() {
        try {
            // Below API 15 no dialog is created, so novoDialog keeps its previous value.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                novoDialog = new SpotsDialog(getActivity(), com.pelbenix.zapzap.R.style.CustomZapDialog);
                novoDialog.show();
            }
        } catch (Exception e) {
            FileLog.e(TAG, e.toString());
        }
    }

    public void hideZapDialog() {
        try {
            // The null check covers the cases where showZapDialog never created a dialog, because
            // of the API level or a caught exception.
            if (novoDialog != null) {
                novoDialog.dismiss();
            }
        } catch (Exception e) {
            FileLog.e(TAG, e.toString());
        }
    }


}
