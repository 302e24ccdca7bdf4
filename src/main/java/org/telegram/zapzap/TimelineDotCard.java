/*
 * Shows the comments on one message and lets the current user add one. onCreate reads the intent
 * extras, wires a SimpleAdapter over the comentarios maps and calls carrega, which fetches the
 * list and replaces the rows. enviar posts the comment with the message, chat, type and user
 * fields, then clears the input and reloads. The new comment therefore appears only once the
 * server's list includes it.
 */
package org.telegram.zapzap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelbenix.zapzap.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/**
 * Comments of a public group or channel (extras msgID, msg, title, tipo, chat_id): lists them and
 * posts a new one as the current user.
 */
public class TimelineDotCard extends AppCompatActivity {
    private static final String TAG = "ZAPCOMENTARIOS";
    private String msgID, tipo;
    private int chat_id;
    private EditText comentario;
    /**
     * Each map holds the keys "nome" and "comentario", which the adapter shows as its two text
     * lines; the adapter shares this list, so it is changed in place.
     */
    final ArrayList<HashMap<String, String>> comentarios = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_dot_card);
        msgID = getIntent().getStringExtra("msgID");
        tipo = getIntent().getStringExtra("tipo");
        // A missing chat_id extra becomes 0, and that 0 is what enviar sends.
        chat_id = getIntent().getIntExtra("chat_id", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The from-keys and the to-ids pair up by position: "nome" goes to text1 and "comentario"
        // to text2.
        adapter = new SimpleAdapter(this, comentarios, android.R.layout.simple_list_item_2,
                new String[]{"nome", "comentario"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.comentarios)).setAdapter(adapter);
        comentario = findViewById(R.id.comentario);
        ((Button) findViewById(R.id.enviar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so enviar sends nothing for
                // it.
                enviar(comentario.getText().toString().trim());
            }
        });
        carrega();
    }

    public void carrega() {
        String url = "http://" + Variaveis.LOAD_BALANCE_ZAPZAP + "/getComentariosGrupo.php?msgID=" + msgID;
        new AsyncHttpClient().get(this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONArray ja = new JSONArray(new String(responseBody, "UTF-8"));
                    // The rows are cleared only after the body parses as an array, so a malformed
                    // answer keeps the previous comments. An item missing nome or comentario stops
                    // the loop before the adapter is refreshed.
                    comentarios.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<>();
                        row.put("nome", jo.getString("nome"));
                        row.put("comentario", jo.getString("comentario"));
                        comentarios.add(row);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    FileLog.e(TAG, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e(TAG, String.valueOf(error));
            }
        });
    }

    public void enviar(String texto) {
        TLRPC.User eu = UserConfig.getCurrentUser();
        // Nothing is sent, and no message is shown, when the text is empty or no user is logged
        // in.
        if (texto.isEmpty() || eu == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("msgID", msgID);
        params.put("chat_id", chat_id);
        params.put("tipo", tipo);
        // The user's id and first_name go with the comment; no other name field is sent.
        params.put("user_id", eu.id);
        params.put("nome", eu.first_name);
        params.put("comentario", texto);
        new AsyncHttpClient().post(this, "http://" + Variaveis.LOAD_BALANCE_ZAPZAP + "/setComentarioGrupo.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // On success the input is cleared and the list reloaded; on failure the typed text
                // stays, so the user can retry after the toast.
                comentario.setText("");
                carrega();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e(TAG, String.valueOf(error));
                Toast.makeText(TimelineDotCard.this, R.string.Z_OcorreuErro, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
