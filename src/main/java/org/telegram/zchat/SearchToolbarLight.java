/*
 * Activity whose toolbar search field sends the trimmed text to the search endpoint and shows the
 * answer in a three-column grid. The four lists nomes, membros, fotos and ids are parallel: index
 * i of each describes the same result. The adapter was given these very lists, so refilling them
 * and calling notifyDataSetChanged redraws the grid. procurar starts a request, and its handlers
 * refill or clear the lists and end in mostra, which also toggles the empty text.
 */
package org.telegram.zchat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.zapzap.Variaveis;
import org.telegram.zapzap.zapgrupos.DescZapGrupos;
import org.telegram.zapzap.zapgrupos.adapter.MyRecyclerViewAdapter;

/**
 * Searches the public groups (extra isGroup "1") or channels ("0") by name; a result opens its
 * detail screen.
 */
public class SearchToolbarLight extends AppCompatActivity {
    private static final String TAG = "ZAPBUSCA";
    /**
     * Only ever "0" for channels or "1" for groups.
     */
    private String isGroup;
    private EditText busca;
    private TextView vazio;
    private RecyclerView resultados;
    /**
     * Shared by reference with the adapter, so the four lists must stay the same size and in the
     * same order.
     */
    final ArrayList<String> nomes = new ArrayList<>(), membros = new ArrayList<>(), fotos = new ArrayList<>(), ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_toolbar_light);
        // Any value but "0", including a missing extra, means groups.
        isGroup = "0".equals(getIntent().getStringExtra("isGroup")) ? "0" : "1";

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vazio = findViewById(R.id.vazio);
        resultados = findViewById(R.id.resultados);
        // Three results per row.
        resultados.setLayoutManager(new GridLayoutManager(this, 3));
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, nomes, membros, fotos, ids);
        adapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchToolbarLight.this, DescZapGrupos.class);
                // The result's id must be an integer string, since parseInt throws otherwise.
                intent.putExtra("chat_id", Integer.parseInt(ids.get(position)));
                startActivity(intent);
            }
        });
        resultados.setAdapter(adapter);

        busca = findViewById(R.id.busca);
        busca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard; returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // Trimmed, so a query of only spaces becomes empty and procurar ignores it.
                    procurar(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    public void procurar(String texto) {
        // Empty text sends nothing and leaves the current results on screen.
        if (texto.isEmpty()) {
            return;
        }
        // Uri.encode escapes the text, e.g. "rock pop" becomes "rock%20pop"; isCanal is the string
        // true for channels and false for groups.
        String url = "http://" + Variaveis.AWS_URL_PRIVATEHOST + "/grupos/json_canais_mundo_search.php?busca=" + Uri.encode(texto)
                + "&isCanal=" + isGroup.equals("0");
        FileLog.e(TAG, url);
        new AsyncHttpClient().get(this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Results are replaced, not appended: the old ones are removed before parsing.
                nomes.clear();
                membros.clear();
                fotos.clear();
                ids.clear();
                try {
                    JSONArray ja = new JSONArray(new String(responseBody, "UTF-8"));
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        nomes.add(jo.getString("titulo"));
                        membros.add(jo.getString("qtd") + " " + LocaleController.getString("Z_Membros", R.string.Z_Membros));
                        // The grid receives the username in the photo list; the adapter decides
                        // how to use it.
                        fotos.add(jo.getString("username"));
                        ids.add(jo.getString("id"));
                    }
                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());
                }
                // Runs even after a parse error and shows whatever rows were read.
                mostra();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e(TAG, String.valueOf(error));
                // Clearing only nomes is enough, because mostra clears the other three when nomes
                // is empty.
                nomes.clear();
                mostra();
            }
        });
    }

    private void mostra() {
        // Keeps all four lists the same size when there are no names.
        if (nomes.isEmpty()) {
            membros.clear();
            fotos.clear();
            ids.clear();
        }
        resultados.getAdapter().notifyDataSetChanged();
        // The empty text shows exactly when there are no results.
        vazio.setVisibility(nomes.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
