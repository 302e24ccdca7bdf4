/*
 * Array adapter that recycles rows through a holder kept in each row's tag, so the five child
 * views are looked up once per inflated row rather than on every bind.
 */
package org.telegram.zapzap.ganhos;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import java.util.ArrayList;

/**
 * Backs the earnings list, one DataModel per row, inflated from ganhos_row_item.
 */
public class CustomAdapter extends ArrayAdapter<DataModel> {

    /**
     * Caches a row's child views; it is stored as the row's tag when the row is first inflated.
     */
    private static class ViewHolder {
        TextView nome;
        TextView ganhos;
        TextView pagos;
        TextView bitcoins;
        ImageView tipo;
    }

    public CustomAdapter(ArrayList<DataModel> data, Activity context) {
        super(context, R.layout.ganhos_row_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataModel dataModel = getItem(position);
        ViewHolder viewHolder;
        // Null means no recycled row is available: inflate one, find its views once and attach the
        // holder; otherwise the holder comes back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ganhos_row_item, parent, false);
            viewHolder.nome = (TextView) convertView.findViewById(R.id.nome);
            viewHolder.ganhos = (TextView) convertView.findViewById(R.id.ganhos);
            viewHolder.pagos = (TextView) convertView.findViewById(R.id.pagos);
            viewHolder.bitcoins = (TextView) convertView.findViewById(R.id.bitcoins);
            viewHolder.tipo = (ImageView) convertView.findViewById(R.id.tipo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every view is set on each call, so a recycled row never keeps the previous item's
        // values.
        viewHolder.nome.setText(dataModel.getNome());
        // Amounts are shown as given, with a prefix or suffix: ganhos "12.50" shows as "$12.50",
        // and bitcoins "0.0004" shows as "0.0004 BTC".
        viewHolder.ganhos.setText("$" + dataModel.getGanhos());
        viewHolder.pagos.setText("$" + dataModel.getGanhosPagos());
        viewHolder.bitcoins.setText(dataModel.getBitcoins() + " BTC");
        // Channels get the channel icon; every other row gets the group icon.
        viewHolder.tipo.setImageResource(dataModel.isChannel() ? R.drawable.ic_ganhos_canal : R.drawable.ic_ganhos_grupo);
        return convertView;
    }
}
