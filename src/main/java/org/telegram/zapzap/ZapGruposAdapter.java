/*
 * Binds ZapGruposP items to rowlayout_grupos rows of a list: a like box for the group's link, a
 * round avatar loaded from its avatar address, its name and its time text. Row views are reused
 * through convertView.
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
import com.facebook.share.widget.LikeView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.telegram.messenger.R;

public class ZapGruposAdapter extends ArrayAdapter<ZapGruposP> {
    /**
     * Items are read from the list given at construction, indexed by the row position the list
     * view asks for.
     */
    private ArrayList<ZapGruposP> objects;
    Context context;

    public ZapGruposAdapter(Context context, int textViewResourceId,
                            ArrayList<ZapGruposP> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new row is inflated only when there is no view to reuse. A reused view keeps its old
        // content, and for a null item nothing below runs, so the previous row's data stays
        // visible.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rowlayout_grupos, null);
        }
        ZapGruposP i = objects.get(position);
        if (i != null) {
            LikeView likeView = (LikeView) v.findViewById(R.id.likeView_grupo);
            likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
            likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
            // The like target is the fixed join prefix with the group's link appended.
            likeView.setObjectIdAndType(
                    "http://groups.example/joinchat/" + i.getLink(),
                    LikeView.ObjectType.OPEN_GRAPH
            );


            EmojiconTextView nome_usuario = (EmojiconTextView) v.findViewById(R.id.nome_usuario);

            TextView tempo = (TextView) v.findViewById(R.id.tempo);

            ImageView foto_usuario = (ImageView) v.findViewById(R.id.foto_usuario);

            // A new AQuery is made for each row bound, and it loads the avatar asynchronously into
            // the image view.
            final AQuery aq = new AQuery(getContext());
            ImageOptions options = new ImageOptions();
            // Corners are rounded with radius 75, and foto_padrao is shown when the avatar can't
            // be loaded.
            options.round = 75;
            options.fallback = R.drawable.foto_padrao;

            aq.id(foto_usuario).image(i.getAvatar(), options);

            // The name and time views are null-checked because the layout may lack them; the like
            // view is not checked.
            if (nome_usuario != null) {
                nome_usuario.setText(i.getNome());
            }

            if (tempo != null) {
                tempo.setText(i.getTempo());
            }


        }
        return v;
    }
}
