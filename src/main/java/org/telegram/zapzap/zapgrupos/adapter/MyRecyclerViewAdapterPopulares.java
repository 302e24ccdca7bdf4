package org.telegram.zapzap.zapgrupos.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbenix.zapzap.R;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import org.telegram.messenger.FileLog;
import org.telegram.zapzap.CircleTransform;
import org.telegram.zapzap.Variaveis;

/**
 * Adapter for the popular groups. Here ids holds the t.me username used to build the photo URL,
 * and nomes, membros and ids must line up by position.
 */
public class MyRecyclerViewAdapterPopulares extends RecyclerView.Adapter<MyRecyclerViewAdapterPopulares.ViewHolder>{

    private List<String> nomes = Collections.emptyList();
    private List<String> membros = Collections.emptyList();
    private List<String> ids = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    public MyRecyclerViewAdapterPopulares(Context context, List<String> dados, List<String> membros, List<String> ids) {
        this.mInflater = LayoutInflater.from(context);
        this.nomes = dados;
        this.membros = membros;
        this.ids = ids;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item_populares, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String nome = nomes.get(position);
        String membro = membros.get(position);
        String id = ids.get(position);

        holder.viewNome.setText(nome);
        // A count of "0" hides the member label. The else branch sets it back to VISIBLE, so
        // a recycled row that was once hidden shows its count again.
        if(membro.equals("0")){
            holder.viewMembro.setVisibility(View.GONE);
        } else {
            holder.viewMembro.setVisibility(View.VISIBLE);
            holder.viewMembro.setText(membro);
        }

        String fotoUser = "http://" + Variaveis.NEW_LOAD_BALANCE_ZAPZAP + "/image.php?u=" + "https://t.me/" +id;
        FileLog.e("MyRecyclerViewAdapterPopulares", fotoUser);

        try {
            // The noimage drawable shows while loading and on error, so recycled rows do not keep
            // a stale photo. The image is then cropped to a circle at up to 100x100.
            Picasso.with(context).load(fotoUser).placeholder(R.drawable.noimage).error(R.drawable.noimage).resize(100, 100).transform(new CircleTransform()).onlyScaleDown().into(holder.viewFoto);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Row count comes from nomes; membros and ids must have at least this many entries.
        return nomes.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView viewNome;
        public TextView viewMembro;
        public ImageView viewFoto;

        public ViewHolder(View itemView) {
            super(itemView);
            viewNome = (TextView) itemView.findViewById(R.id.nome);
            viewMembro = (TextView) itemView.findViewById(R.id.membros);
            viewFoto = (ImageView) itemView.findViewById(R.id.foto);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be -1 during layout changes.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // The argument is a list position, not a group id.
        return nomes.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
