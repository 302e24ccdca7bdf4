/*
 * Shows people near a map point one card at a time, stepping through a list filled once from the
 * server. onCreate wires both buttons, reads the point and a sex filter, and calls carrega; its
 * handler appends each checkin to pessoas and calls mostra, which renders the entry at index atual
 * or an empty state. The next button only moves atual forward, so once it passes the last person
 * the empty state shows and both buttons turn off.
 */
package org.telegram.zapzap.tinder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.zapzap.Variaveis;

/**
 * Radar: the people near a point picked on the discover map (extras minhaLat, minhaLong), one card at a
 * time; "next" shows the following one, "chat" opens the person's chat.
 */
public class ZapTinder2 extends AppCompatActivity {

    /**
     * Filled only by carrega's success handler and never cleared, so an index that was in range
     * stays in range.
     */
    private final List<ZapEncontrosP> pessoas = new ArrayList<>();
    /**
     * Index of the card on screen; starts at 0 and only grows.
     */
    private int atual;
    private ImageView foto;
    private TextView nome, status;
    private Button proximo, conversar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zaptinder);
        foto = (ImageView) findViewById(R.id.tinder_foto);
        nome = (TextView) findViewById(R.id.tinder_nome);
        status = (TextView) findViewById(R.id.tinder_status);
        proximo = (Button) findViewById(R.id.tinder_proximo);
        conversar = (Button) findViewById(R.id.tinder_conversar);
        proximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound check here: mostra disables both buttons once atual reaches the list's
                // size, so no later click arrives.
                atual++;
                mostra();
            }
        });
        conversar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the person's chat through a zap: resolve link with their username; atual
                // is in range because this button is enabled only while atual is below the list's
                // size.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("zap:resolve?profile=n&domain=" + pessoas.get(atual).getUsername())));
            }
        });
        // Missing extras default to 0, so the query then asks for latitude 0, longitude 0.
        double lat = getIntent().getDoubleExtra("minhaLat", 0), lng = getIntent().getDoubleExtra("minhaLong", 0);
        // Sex filter from the default preferences, "0" when never set, sent to the server as
        // stored.
        String sexo = PreferenceManager.getDefaultSharedPreferences(this).getString("sexoNovo", "0");
        // For example lat -23.5 and lng -46.6 give "...&novaloc=false&lat=-23.5&lng=-46.6&id="
        // followed by the current user's id.
        carrega("https://" + Variaveis.LOAD_BALANCE_WEB_LOAD + "/zapmapa_novo_users2.php?sexo=" + sexo
                + "&novaloc=false&lat=" + lat + "&lng=" + lng
                + "&id=" + UserConfig.getCurrentUser().id);
    }

    private void carrega(String url) {
        // The waiting text stays until mostra replaces it with a person's status or the
        // nobody-nearby text.
        status.setText(LocaleController.getString("Z_Aguarde", R.string.Z_Aguarde));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
        client.get(this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The reply must be an object whose checkins array holds the people; a missing
                    // field in a row throws and ends the loop, keeping the people added before it.
                    JSONArray checkins = new JSONObject(new String(responseBody, "UTF-8")).getJSONArray("checkins");
                    for (int i = 0; i < checkins.length(); i++) {
                        JSONObject o = checkins.getJSONObject(i);
                        // Arguments in the constructor's order: status, lng, lat, id, nome, fone,
                        // username, foto and sexo, with empty strings for fields this reply lacks.
                        pessoas.add(new ZapEncontrosP(o.getString("status"), o.getString("lng"), o.getString("lat"),
                                o.getString("id"), o.getString("nome"), "", o.getString("fone"), o.getString("username"),
                                o.getString("foto"), "", "", o.getString("sexo"), "", "", ""));
                    }
                } catch (Exception e) {
                    FileLog.e("ZapTinder2", e);
                }
                // Called even after a parse error so the waiting text is always replaced.
                mostra();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e("ZapTinder2", error.toString());
                // With nothing added, mostra shows the nobody-nearby state and disables both
                // buttons.
                mostra();
            }
        });
    }

    private void mostra() {
        // One test drives both buttons and the card: with 3 people and atual 3 it is false.
        boolean tem = atual < pessoas.size();
        proximo.setEnabled(tem);
        conversar.setEnabled(tem);
        if (!tem) {
            nome.setText("");
            status.setText(LocaleController.getString("Z_NinguemPerto", R.string.Z_NinguemPerto));
            foto.setImageResource(R.drawable.ic_friend_dark);
            return;
        }
        ZapEncontrosP p = pessoas.get(atual);
        nome.setText(p.getNome());
        status.setText(p.getStatus());
        // Only values containing "http" are loaded as image addresses; anything else shows the
        // default icon.
        if (p.getFoto().contains("http")) {
            // Picasso shows the placeholder until the download completes, then fills the view.
            Picasso.with(this).load(p.getFoto()).placeholder(R.drawable.ic_friend_dark).into(foto);
        } else {
            foto.setImageResource(R.drawable.ic_friend_dark);
        }
    }
}
