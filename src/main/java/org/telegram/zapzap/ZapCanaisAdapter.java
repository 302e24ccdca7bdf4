/*
 * Fills one list row per channel entry and wires two actions to it. The share icon sends a text
 * link built from the entry through the system chooser. The remove button asks for confirmation in
 * a dialog. It then sends an HTTP GET with basic auth to a removal endpoint on the configured
 * host. Only on a success callback is the entry taken out of the list the adapter displays,
 * followed by a redraw.
 */
package org.telegram.zapzap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class ZapCanaisAdapter extends ArrayAdapter<ZapCanaisP> {
    /**
     * This is the same list reference handed to the ArrayAdapter superclass. Removing from it in
     * the success callback therefore changes the adapter's own data, and notifyDataSetChanged must
     * follow so the list view redraws.
     */
    private ArrayList<ZapCanaisP> objects;
    Context context;

    public ZapCanaisAdapter(Context context, int textViewResourceId, ArrayList<ZapCanaisP> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    /**
     * Rows are recycled through convertView, so every listener and visibility is set again on each
     * call. That is why each visibility check assigns a value in both branches rather than only
     * one.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root layout parameters of the row layout are not resolved
            // against the list.
            v = vi.inflate(R.layout.rowlayout_canais, null);
        }

        // recupera os parametros
        final ZapCanaisP item = objects.get(position);
        // For a null entry the view is returned untouched, which for a recycled row means it keeps
        // the previous entry's contents and listeners.
        if (item != null) {

            ImageView share = (ImageView) v.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared text is a fixed prefix with getLink() appended directly, with no
                    // separator or encoding added.
                    String msgConviteGratis = "http://canais.example/c" + item.getLink();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, msgConviteGratis);
                    ((Activity)getContext()).startActivityForResult(Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile)), 500);
                }
            });

            final Button removerCanal = (Button) v.findViewById(R.id.removerCanal);

            // These three views are looked up through a different R class than the other views in
            // the row.
            final EmojiconTextView nome_usuario = (EmojiconTextView) v.findViewById(ru.ifsoft.network.R.id.nome_usuario);
            final TextView tempo = (TextView) v.findViewById(ru.ifsoft.network.R.id.tempo);
            final TextView aovivo_v = (TextView) v.findViewById(R.id.esta_aovivo);
            final ImageView foto_usuario = (ImageView) v.findViewById(ru.ifsoft.network.R.id.foto_usuario);

            // Captured as final so both click listeners and the HTTP callback see this row's id.
            final String id_app = item.getIdApp();

            AQuery aq = new AQuery(getContext());
            ImageOptions options = new ImageOptions();
            // The avatar is drawn with a rounding of 150, cached in memory and on disk, and
            // replaced by the default photo if loading fails.
            options.round = 150;
            options.memCache = true;
            options.fileCache = true;
            options.fallback = R.drawable.foto_padrao;
            aq.id(foto_usuario).image(item.getAvatar(), options);

            // Any positive value shows the live label; zero or a negative value hides it.
            if (item.getAovivo() > 0){
                aovivo_v.setVisibility(View.VISIBLE);
            } else {
                aovivo_v.setVisibility(View.GONE);
            }


            if (nome_usuario != null) {
                nome_usuario.setText(item.getNome());
            }

            if (tempo != null) {
                tempo.setText(item.getTempo());
            }

            // An id of "0" hides the remove button, so such channels offer no removal.
            if (id_app.equals("0")){
                removerCanal.setVisibility(View.GONE);
            } else {
                removerCanal.setVisibility(View.VISIBLE);
            }

            removerCanal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileLog.e("CLICOU BOTAO", id_app);
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
                    alert.setTitle(item.getNome());
                    alert.setMessage("Você tem certeza que deseja apagar o canal \"" + item.getNome()+"\" ?");
                    // Uses whatever drawable the avatar view holds at click time, which may still
                    // be the fallback if loading has not finished.
                    alert.setIcon(foto_usuario.getDrawable());
                    alert.setNegativeButton(LocaleController.getString("Z_Nao", R.string.Z_Nao), new DialogInterface.OnClickListener() {

                        // Left empty: choosing "no" just dismisses the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }

                    });

                    alert.setPositiveButton(LocaleController.getString("Z_Sim", R.string.Z_Sim), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            Toast.makeText(context, "Aguarde...", Toast.LENGTH_SHORT).show();

                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
                            // The id is concatenated into the query string without URL encoding.
                            client.get(context,  "https://" + Variaveis.LOAD_BALANCE_WEB_LOAD + "/json_canais_remover.php?id=" + id_app,
                                    new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers,
                                                              byte[] responseBody) {

                                            try {
                                                // The body is decoded only for logging; any decoding
                                                // exception is swallowed so the removal below still
                                                // runs.
                                                String str = new String(responseBody, "UTF-8");
                                                FileLog.e("JACKSON ZAPGRUPOS CHAT", str);
                                            } catch (Exception e) {

                                            }

                                            // Runs on any success status, whatever the body says;
                                            // remove() drops the first element equal to this
                                            // entry.
                                            objects.remove(item);
                                            ZapCanaisAdapter.this.notifyDataSetChanged();
                                            Toast.makeText(context, "Canal removido com sucesso!", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // On failure the list is left unchanged and only an
                                            // error toast is shown.
                                            FileLog.e("JACKSON ZAPGRUPOS CHAT ERRO", error.toString());
                                            Toast.makeText(context, "Ocorreu um erro...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        };

                    });

                    alert.show();
                }
            });

        }

        return v;
    }
}
