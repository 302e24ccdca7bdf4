/*
 * Binds wall-post records to rows of a file list, reusing recycled rows. Each row is filled with
 * the author's name, the time, a rounded cached avatar and the post image, both images loaded
 * through AQuery. The list is only read here and never changed.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.telegram.messenger.R;

public class ZapFileAdapter extends ArrayAdapter<ZapMuralP> {
    private ArrayList<ZapMuralP> objects;
    Context context;

    public ZapFileAdapter(Context context, int textViewResourceId, ArrayList<ZapMuralP> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    /**
     * A recycled convertView is kept as it is, so each field below is set on every call to
     * overwrite what the previous record left.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rowlayout_files, null);
        }

        // recupera os parametros
        ZapMuralP item = objects.get(position);
        if (item != null) {

            // Both background containers are forced to white on every bind, which overrides any
            // colour a recycled row still carries.
            LinearLayout fundoMini = (LinearLayout) v.findViewById(R.id.fundo_mini);
            fundoMini.setBackgroundColor(Color.parseColor("#ffffff"));

            LinearLayout fundoMini2 = (LinearLayout) v.findViewById(R.id.fundo_mini2);
            fundoMini2.setBackgroundColor(Color.parseColor("#ffffff"));

            EmojiconTextView nome_usuario = (EmojiconTextView) v.findViewById(ru.ifsoft.network.R.id.nome_usuario);
            TextView tempo = (TextView) v.findViewById(ru.ifsoft.network.R.id.tempo);
            EmojiconTextView mensagem_v = (EmojiconTextView) v.findViewById(R.id.mensagem);

            ImageView foto_usuario = (ImageView) v.findViewById(ru.ifsoft.network.R.id.foto_usuario);
            ImageView imagem_usuario = (ImageView) v.findViewById(ru.ifsoft.network.R.id.imagem_usuariobbb);

            // The avatar is rounded, cached in memory and on disk, and falls back to foto_padrao.
            AQuery aq = new AQuery(getContext());
            ImageOptions options = new ImageOptions();
            options.round = 150;
            options.memCache = true;
            options.fileCache = true;
            options.fallback = R.drawable.foto_padrao;
            aq.id(foto_usuario).image(item.getAvatar(), options);

            // The post image uses default ImageOptions, so unlike the avatar it sets no rounding,
            // caching flags or fallback here.
            AQuery aqImagem = new AQuery(getContext());
            ImageOptions optionsImagem = new ImageOptions();
            aqImagem.id(imagem_usuario).image(item.getImagem(), optionsImagem);

            // These views use ids from ru.ifsoft.network.R and are null-checked, so a layout that
            // lacks them still binds.
            if (nome_usuario != null) {
                nome_usuario.setText(item.getNome());
            }

            if (tempo != null) {
                tempo.setText(item.getTempo());
            }

        }

        return v;
    }
}
