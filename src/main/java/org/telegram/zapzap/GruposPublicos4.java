/*
 * Lists public groups fetched as a JSON array, and opens DescZapGrupos with a row's chat id when
 * it is tapped. carrega chooses the request: a search URL when the id argument is "99", otherwise
 * a category URL for the country code stored through EuOperations, falling back to the device
 * language. The response replaces the contents of grupos, which the adapter displays, and
 * notifyDataSetChanged refreshes the list.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.zapzap.zapgrupos.DescZapGrupos;

/**
 * Public groups of one category (arguments id, id_grupo) in the chosen country, or, with id "99",
 * the groups that match the argument busca (the search the explore screens use); a row opens the
 * group's detail screen.
 */
public class GruposPublicos4 extends BaseFragment {
    private static final String TAG = "ZAPGRUPOS4";
    /**
     * The adapter holds this same instance, so it is changed in place and never reassigned; only
     * carrega's callback fills it.
     */
    final ArrayList<ZapGruposP> grupos = new ArrayList<>();
    private ZapGruposAdapter adapter;

    public GruposPublicos4(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(isBusca() ? arguments.getString("busca") : LocaleController.getString("ZapGrupos", R.string.ZapGrupos));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.grupos_publicos, null, false);
        ListView lista = fragmentView.findViewById(R.id.listView2);
        adapter = new ZapGruposAdapter(getParentActivity(), R.layout.rowlayout_grupos, grupos);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getParentActivity(), DescZapGrupos.class);
                // getIdApp must be integer text, because it is parsed here and passed as the extra
                // chat_id.
                intent.putExtra("chat_id", Integer.parseInt(grupos.get(position).getIdApp()));
                getParentActivity().startActivity(intent);
            }
        });
        carrega();
        return fragmentView;
    }

    private boolean isBusca() {
        return "99".equals(arguments.getString("id"));
    }

    public void carrega() {
        String url;
        if (isBusca()) {
            // The search text is URL-encoded so spaces and symbols survive; a missing busca sends
            // an empty query.
            url = "http://" + Variaveis.AWS_URL_PRIVATEHOST + "/grupos/json_canais_mundo_search.php?busca="
                    + Uri.encode(arguments.getString("busca", "")) + "&isCanal=false";
        } else {
            // The database is opened and closed around this one read.
            EuOperations eu = new EuOperations(getParentActivity());
            eu.open();
            String bandeira = eu.getAllStudents();
            eu.close();
            // Only a two-letter stored code is used. When nothing is stored, getAllStudents
            // returns a string of length 0, and the lower-cased current language, such as "pt", is
            // used instead.
            if (bandeira.length() != 2) {
                bandeira = LocaleController.getCurrentLanguage().toLowerCase();
            }
            url = "http://" + Variaveis.SERVICE_ZAPZAP + "/getZapGC.php?pontos=false&convites=false&top=false&novos=false&bandeira="
                    + bandeira + "&canais=0&id_grupo=" + arguments.getInt("id_grupo");
        }
        FileLog.e(TAG, url);
        new AsyncHttpClient().get(getParentActivity(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Clearing first makes a reload replace the rows rather than add to them. If
                // parsing fails partway, the groups parsed so far stay and are still shown,
                // because notifyDataSetChanged runs after the catch.
                grupos.clear();
                try {
                    JSONArray ja = new JSONArray(new String(responseBody, "UTF-8"));
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        String username = jo.getString("username");
                        // The title falls back from "web" to "titulo" and then to an empty string,
                        // and the id falls back from "id_app" to "id". username and qtd are
                        // required: an item missing either ends parsing there.
                        grupos.add(new ZapGruposP(jo.optString("web", jo.optString("titulo")),
                                jo.getString("qtd") + " " + LocaleController.getString("Z_Membros", R.string.Z_Membros),
                                "http://" + Variaveis.NEW_LOAD_BALANCE_ZAPZAP + "/image.php?u=https://t.me/" + username,
                                username, jo.optString("id_app", jo.optString("id"))));
                    }
                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is only logged, and the list keeps its previous contents.
                FileLog.e(TAG, String.valueOf(error));
            }
        });
    }
}
