/*
 * Binds a list of ZapMuralP posts to ListView rows. Each row shows a name, a time, an HTML message
 * with clickable web links, a rounded avatar and an attached image, and AQuery loads both images
 * asynchronously. Rows are recycled through convertView, so every bound field is overwritten on
 * each call.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.telegram.messenger.R;

public class ZapMuralAdapter extends ArrayAdapter<ZapMuralP> {

    private ArrayList<ZapMuralP> objects;
    Context context;

    public ZapMuralAdapter(Context context, int textViewResourceId, ArrayList<ZapMuralP> objects) {
        super(context, textViewResourceId,objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rowlayout, null);
            ViewGroup layout = (ViewGroup) v;
            // Blocking descendant focus keeps focusable children, such as the link-enabled
            // message, from taking focus away from the row itself.
            layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        }

        ZapMuralP g = objects.get(position);

        // A null item leaves the view as it is, so a recycled row keeps the previous item's
        // contents.
        if (g != null) {
            EmojiconTextView nome_usuario = (EmojiconTextView) v.findViewById(R.id.nome_usuario);
            TextView tempo = (TextView) v.findViewById(R.id.tempo);
            TextView mensagem = (TextView) v.findViewById(R.id.mensagem);
            // The mask must be set before setText below, because links are detected when the text
            // is set.
            mensagem.setAutoLinkMask(Linkify.WEB_URLS);



            ImageView foto_usuario = (ImageView) v.findViewById(R.id.foto_usuario);




            ImageView imagem_usuario = (ImageView) v.findViewById(R.id.imagem_usuariobbb);


            AQuery aq = new AQuery(getContext());
            ImageOptions options = new ImageOptions();
            options.round = 75;
            // Avatars bypass AQuery's memory and file caches, so each bind fetches again. The
            // default drawable shows when loading fails.
            options.memCache = false;
            options.fileCache = false;
            options.fallback = R.drawable.foto_padrao;
            aq.id(foto_usuario).image(g.getAvatar(), options);


            AQuery aqB = new AQuery(getContext());
            ImageOptions optionsB = new ImageOptions();
            aqB.id(imagem_usuario).image(g.getImagem(),optionsB);



            if (nome_usuario != null) {
                nome_usuario.setText(g.getNome());
            }
            if (tempo != null) {
                tempo.setText(g.getTempo());
            }
            if (mensagem != null) {
                // The message is parsed as HTML, so any markup in it is rendered rather than shown
                // as text.
                mensagem.setText(Html.fromHtml(g.getMsg()));
            }

        }
        return v;
    }

}
