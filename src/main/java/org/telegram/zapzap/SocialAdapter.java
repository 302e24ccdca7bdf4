/*
 * Supplies the rows of a RecyclerView menu from a list of labels. Each row shows its label, an
 * icon chosen by its fixed position and an optional divider line. A tap passes the row's position
 * to LaunchActivity's openMenuRow, so what a tap does depends on position, not on the label text.
 * add and remove change the list and notify the view, so only the affected row is animated.
 */
package org.telegram.zapzap;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;

public class SocialAdapter extends RecyclerView.Adapter<SocialAdapter.ViewHolder> {

    /**
     * This is the caller's own list instance, not a copy, so changes made elsewhere need a
     * matching notify call.
     */
    private ArrayList<String> mDataset;


    /**
     * position must lie between 0 and the current size; notifyItemInserted lets the view insert
     * one row instead of redrawing them all.
     */
    public void add(int position, String item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes the first occurrence of item by its index; item must be in the list, since an index
     * of -1 makes remove throw.
     */
    public void remove(String item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holds the views looked up once per inflated row, so binding does not have to search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtFooter;
        public TextView navCounter;
        public ImageView imagem;
        public View linha;
        public LinearLayout menu;
        public ViewHolder(View v) {
            super(v);
            imagem = (ImageView) v.findViewById(cn.pedant.SweetAlert.R.id.icon);
            txtFooter = (TextView) v.findViewById(R.id.secondLine);
            menu = (LinearLayout) v.findViewById(R.id.menu);
            linha = (View) v.findViewById(R.id.linha);
            navCounter=(TextView)itemView.findViewById(R.id.tv_NavCounter);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public SocialAdapter(ArrayList<String> myDataset) {
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SocialAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_social, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        String s=mDataset.get(position);

        holder.txtFooter.setText(mDataset.get(position));
        // The listener captures the position the row was bound at, e.g. a tap on the third row
        // calls openMenuRow(2).
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchActivity.getInstance().openMenuRow(position);
            }
        });

        // Each branch sets both the icon and the divider because holders are recycled: a holder
        // last bound at position 2 with its line showing may be reused for position 3, which must
        // hide it. Only positions 2 and 6 show the divider.
        if (position==0){
            holder.imagem.setImageResource(R.drawable.zap_action_group);
            holder.linha.setVisibility(View.GONE);
        }else if (position==1){
            holder.imagem.setImageResource(R.drawable.ic_action_nmenu_broadcast);
            holder.linha.setVisibility(View.GONE);
        }else if (position==2){
            holder.imagem.setImageResource(R.drawable.ic_action_feed);
            holder.linha.setVisibility(View.VISIBLE);
        }else if (position==3){
            holder.imagem.setImageResource(R.drawable.ic_add_amigos);
            holder.linha.setVisibility(View.GONE);
        }else if (position==4){
            holder.imagem.setImageResource(R.drawable.ic_xbox_controller);
            holder.linha.setVisibility(View.GONE);
        }else if (position==5){
            holder.imagem.setImageResource(R.drawable.ic_neweye);
            holder.linha.setVisibility(View.GONE);
        }else if (position==6){
            holder.imagem.setImageResource(R.drawable.ic_action_sticker);
            holder.linha.setVisibility(View.VISIBLE);
        }else if (position==7){
            holder.imagem.setImageResource(R.drawable.ic_newsettings);
            holder.linha.setVisibility(View.GONE);
        }else if (position==8){
            holder.imagem.setImageResource(R.drawable.ic_newdownload);
            holder.linha.setVisibility(View.GONE);
        }else if (position==9){
            // Clears the text set above so row 9 shows empty, as a spacer.
            holder.txtFooter.setText("");
            holder.imagem.setImageResource(R.drawable.nada);
            holder.linha.setVisibility(View.GONE);
        }else{
            holder.imagem.setImageResource(R.drawable.nada);
            holder.linha.setVisibility(View.GONE);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }



}
