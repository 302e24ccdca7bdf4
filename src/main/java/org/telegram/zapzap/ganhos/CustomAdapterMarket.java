/*
 * Binds each DataModelMarket entry to one row of the zapmarket_row layout, filling the title,
 * description and link text and loading a picture through Picasso that is chosen by the item's id.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, so child views are
 * looked up only when a row is first inflated. Each bound row also slides in, and lastPosition is
 * carried across calls so the direction follows the scroll.
 */
package org.telegram.zapzap.ganhos;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbenix.zapzap.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapterMarket extends ArrayAdapter<DataModelMarket> {

    /**
     * Same list handed to the ArrayAdapter superclass; getView reads items through getItem rather
     * than this field.
     */
    private ArrayList<DataModelMarket> dataSet;
    Activity mContext;

    /**
     * Caches the four child views of one row so that a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView titulo;
        TextView descricao;
        TextView link;
        ImageView imagem;
    }

    public CustomAdapterMarket(ArrayList<DataModelMarket> data, Activity context) {
        super(context, R.layout.zapmarket_row, data);
        this.dataSet = data;
        this.mContext=context;

    }

    /**
     * Position bound on the previous getView call, -1 before any. Positions 3 then 4 give
     * up_from_bottom; 4 then 2 give down_from_top.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DataModelMarket dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means there is no row to recycle, so one is inflated with
        // attachToRoot false because the list attaches it itself, and it is tagged with a new
        // holder; otherwise the tag set here is read back.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.zapmarket_row, parent, false);
            viewHolder.titulo = (TextView) convertView.findViewById(R.id.titulo);
            viewHolder.descricao = (TextView) convertView.findViewById(R.id.descricao);
            viewHolder.link = (TextView) convertView.findViewById(R.id.link);
            viewHolder.imagem = (ImageView) convertView.findViewById(R.id.imagem);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.titulo.setText(dataModel.getTitulo());
        viewHolder.descricao.setText(dataModel.getDescricao());
        viewHolder.link.setText(dataModel.getLink());
        // NO_CACHE and NO_STORE make Picasso neither read nor keep the bitmap in memory, so every
        // bind fetches it again; the logo shows while loading and on failure.
        Picasso.with(mContext).load("https://bots.messenger-app.example/uploads/images/" + dataModel.getId() + ".jpg")
                .placeholder(R.drawable.ic_logo_zapzap)
                .error(R.drawable.ic_logo_zapzap)
                .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                .into(viewHolder.imagem);
        // Return the completed view to render on screen
        return convertView;
    }
}
