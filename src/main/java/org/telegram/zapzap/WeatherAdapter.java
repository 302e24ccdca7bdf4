/*
 * Array adapter that binds each Weather to a row inflated from the layout id given at
 * construction, filling its image view and its two text views.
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

/**
 * Shows the category rows (icon, title, description) in the given row layout.
 */
public class WeatherAdapter extends ArrayAdapter<Weather> {
    /**
     * Kept so that getView inflates the same row layout that was passed to the superclass.
     */
    private int layoutResourceId;

    public WeatherAdapter(Context context, int layoutResourceId, Weather[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is; only a new one is inflated, with parent given for
        // layout params but not attached, as ListView requires.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        Weather weather = getItem(position);
        ((ImageView) row.findViewById(R.id.imgIcon)).setImageResource(weather.icon);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(weather.title);
        ((TextView) row.findViewById(R.id.txtDesc)).setText(weather.desc);
        return row;
    }
}
