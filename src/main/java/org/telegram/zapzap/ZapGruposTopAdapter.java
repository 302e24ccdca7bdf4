/*
 * Adapts a list of ZapGruposP items to rows of the rowlayout_grupos_top layout, reusing a recycled
 * row when one is passed in and otherwise inflating a new one; each row shows the item's getNome()
 * and getTempo() text.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import java.util.ArrayList;

public class ZapGruposTopAdapter extends ArrayAdapter<ZapGruposP> {

	private ArrayList<ZapGruposP> objects;
	Context context;
	
	/**
	 * objects is the same list handed to ArrayAdapter, so positions read in getView match the
	 * adapter's count.
	 */
	public ZapGruposTopAdapter(Context context, int textViewResourceId, ArrayList<ZapGruposP> objects) {

		super(context, textViewResourceId, objects);

		this.objects = objects;
	    this.context = context;

	}

	@Override

	public View getView(int position, View convertView, ViewGroup parent) {

		// assign the view we are converting to a local variable

		View v = convertView;

		// first check to see if the view is null. if so, we have to inflate it.

		// to inflate it basically means to render, or show, the view.

		if (v == null) {

			LayoutInflater i = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = i.inflate(R.layout.rowlayout_grupos_top, null);
			
		}
		
		// A null item, or a row lacking either TextView, is skipped silently, which leaves
		// whatever text a recycled row already held.
		ZapGruposP grupo = objects.get(position);
		
		if (grupo != null) {
			
			TextView nome_usuario = (TextView) v.findViewById(R.id.nome_usuario);
			TextView tempo = (TextView) v.findViewById(R.id.tempo);
			ImageView foto_usuario = (ImageView) v.findViewById(R.id.foto_usuario);
			 
			if (nome_usuario != null) {
				nome_usuario.setText(grupo.getNome());
			}
			
			if (tempo != null) {
				tempo.setText(grupo.getTempo());
			}
			
		}
		
		return v;
		
	}

}
