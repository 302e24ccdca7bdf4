/*
 * Shows one wall's posts in a list that is always drawn from the local database, then refreshes
 * that database from the wall's server. createView draws the stored copy at once with mostra and
 * starts carrega; carrega's success handler parses the reply, empties the table, inserts each post
 * and calls mostra again, so the list is rebuilt from the table rather than from the reply itself.
 * The action bar closes the screen on the back id (-1) and opens the posting screen on novo_post.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.zapzap.utils.DateTimeUtils;

/**
 * The wall: the posts of the wall named by the argument tipo_mural (GERAL is everyone's), newest
 * first. Loaded from the wall's server into the local copy (SQLiteDBMural), which is what the list
 * shows, so the last posts stay readable offline. The action bar's button opens ZapMuralPostar.
 */
public class ZapMuralNovo4 extends BaseFragment {

    /**
     * Base address of the wall; carrega appends the tipo_mural query to it.
     */
    static final String URL_MURAL = "https://api.mural.example/php/mural.php";
    /**
     * Joined in mostra to a post's photo file name; a post with no photo gets an empty string
     * instead of this prefix.
     */
    static final String URL_FOTOS = "http://upload.mural.example/fotos/";
    /**
     * Menu item id; it only has to differ from -1, which onItemClick treats as the back button.
     */
    private static final int novo_post = 1;
    private ListView lista;

    public ZapMuralNovo4(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Z_Mural", R.string.Z_Mural));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == novo_post) {
                    presentFragment(new ZapMuralPostar(), true);
                }
            }
        });
        actionBar.createMenu().addItem(novo_post, R.drawable.ic_mural_camera);

        fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.zapmural_timeline, null, false);
        lista = (ListView) fragmentView.findViewById(R.id.mural_lista);
        // The empty view shows while the adapter has no rows, for example on a first run with no
        // stored posts and no successful fetch yet.
        lista.setEmptyView(fragmentView.findViewById(R.id.mural_vazio));
        // mostra runs before carrega so stored posts appear at once; carrega's reply arrives later
        // and redraws the list.
        mostra();
        carrega();
        return fragmentView;
    }

    /** Fetches the wall and replaces the local copy with it. */
    private void carrega() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
        // Without a tipo_mural argument the general wall "GERAL" is requested.
        client.get(getParentActivity(), URL_MURAL + "?tipo_mural=" + arguments.getString("tipo_mural", "GERAL"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SQLiteDBMural db = new SQLiteDBMural(getParentActivity());
                try {
                    // The body is parsed before the table is touched, so a reply that is not a
                    // JSON array throws here and leaves the stored copy as it was.
                    JSONArray posts = new JSONArray(new String(responseBody, "UTF-8"));
                    db.open();
                    // Replace, not merge: posts gone from the server vanish from the local copy
                    // too. A post lacking id, id_usuario, postagem or timeStamp throws inside the
                    // loop, leaving only the posts inserted before it.
                    db.deleteAll();
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject p = posts.getJSONObject(i);
                        // The getString fields are required; the optString ones fall back to an
                        // empty string, except comentarios, which falls back to "0".
                        db.insert(p.getString("id"), p.getString("id_usuario"), p.optString("tipo"), p.optString("url"),
                                p.getString("postagem"), p.getString("timeStamp"), p.optString("nome"), p.optString("sobrenome"),
                                p.optString("fone"), p.optString("foto"), p.optString("username"), p.optString("comentarios", "0"));
                    }
                } catch (Exception e) {
                    FileLog.e("ZapMural", e);
                } finally {
                    // Closing in finally releases the database whether or not parsing or inserting
                    // threw.
                    db.close();
                }
                // Redraws even after an error, showing whatever the table now holds.
                mostra();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The list already drawn from the stored copy stays as it is.
                FileLog.e("ZapMural", "wall not loaded: " + error);
            }
        });
    }

    /** Shows the local copy of the wall. */
    private void mostra() {
        ArrayList<ZapMuralP> posts = new ArrayList<ZapMuralP>();
        // open() returns the helper, which lets the constructor and open be chained.
        SQLiteDBMural db = new SQLiteDBMural(getParentActivity()).open();
        Cursor c = db.getAllData();
        while (c.moveToNext()) {
            String nome = c.getString(c.getColumnIndex(SQLiteDBMural.KEY_NOME));
            String sobrenome = c.getString(c.getColumnIndex(SQLiteDBMural.KEY_SOBRENOME));
            // The surname is added only when it is non-empty and not the literal text "null"; for
            // example "Ana" and "Lima" give "Ana Lima", while "Ana" and "null" stay "Ana".
            if (sobrenome != null && sobrenome.length() > 0 && !sobrenome.equals("null")) {
                nome = nome + " " + sobrenome;
            }
            String foto = c.getString(c.getColumnIndex(SQLiteDBMural.KEY_FOTO));
            String msg = c.getString(c.getColumnIndex(SQLiteDBMural.KEY_POSTAGEM));
            String url = c.getString(c.getColumnIndex(SQLiteDBMural.KEY_URL));
            // A link goes on a new line of the post text: "Hi" with url "x" becomes "Hi<br>x".
            if (url != null && url.length() > 0) {
                msg = msg + "<br>" + url;
            }
            // The stored timestamp, in "yyyy-MM-dd HH:mm:ss", becomes a relative span through
            // DateTimeUtils; the fourth value is always empty.
            posts.add(new ZapMuralP(nome,
                    DateTimeUtils.getRelativeTimeSpan(c.getString(c.getColumnIndex(SQLiteDBMural.KEY_TIMESTAMP)), "yyyy-MM-dd HH:mm:ss"),
                    msg, "", foto == null || foto.length() == 0 ? "" : URL_FOTOS + foto));
        }
        // The cursor and database are closed before the adapter is set, since the adapter gets
        // only the copied list.
        c.close();
        db.close();
        // A new adapter each time replaces the whole list, so repeated calls never duplicate rows.
        lista.setAdapter(new ZapMuralAdapter(getParentActivity(), R.layout.rowlayout, posts));
    }
}
