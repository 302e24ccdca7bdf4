/*
 * Binds each row of a list of ZapRecomendadosP items: a row layout is inflated only when no
 * recycled view is passed in, then its name, description and rounded avatar are filled from the
 * item at that position. The avatar is fetched through AQuery with memory and file caching, so
 * scrolling back to a row can reuse the loaded image.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.ArrayList;

import org.telegram.messenger.R;

public class ZapRecomendadosAdapter extends ArrayAdapter<ZapRecomendadosP> {

    /**
     * These view fields are reassigned on every getView call, so they only ever point at the views
     * of the row bound most recently.
     */
    Context context;
    ImageView avatar;
    TextView nome, desc;
    private ArrayList<ZapRecomendadosP> objects;

    public ZapRecomendadosAdapter(Context context, int textViewResourceId,
                                  ArrayList<ZapRecomendadosP> objects) {
        super(context, textViewResourceId, objects);
        // Keeps the same list that was handed to the superclass, so getView and the ArrayAdapter
        // count read the same entries.
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent. Blocking descendant focus keeps the row's child views from
            // taking focus, so taps go to the list row itself.
            view = li.inflate(R.layout.zap_recomendados_item, null);
            ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // A null entry skips all binding, so a recycled view comes back still showing the previous
        // row's name, text and photo.
        ZapRecomendadosP o = objects.get(position);

        if (o != null) {
            nome = (TextView) view.findViewById(R.id.nome);
            desc = (TextView) view.findViewById(R.id.desc);
            avatar = (ImageView) view.findViewById(R.id.foto);

            AQuery aq = new AQuery(getContext());

            ImageOptions options = new ImageOptions();
            // A round value of 160 gives the avatar corner radius. The fallback drawable is shown
            // when the image at getAvatar() cannot be loaded.
            options.round = 160;
            options.memCache = true;
            options.fileCache = true;
            options.fallback = R.drawable.feed_photo_2;

            aq.id(avatar).image(o.getAvatar(), options);

            nome.setText(o.getNome());
            desc.setText(o.getDesc());

        }

        return view;
    }
}
