package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * A ListView adapter that inflates one row layout per item, animated like ReportAdapter's rows;
 * each subclass fills the row's views from its model.
 */
public abstract class RowAdapter<T> extends ArrayAdapter<T> {

    private final int layout;

    /**
     * Starts at -1 so the first row bound, position 0, counts as moving down the list.
     */
    private int lastPosition = -1;

    RowAdapter(ArrayList<T> data, Context context, int layout) {
        super(context, layout, data);
        this.layout = layout;
    }

    abstract void bind(View row, T dataModel);

    static void setText(View row, int id, CharSequence text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }

        // Rows moving down the list slide up from the bottom, rows moving up slide down.
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        bind(convertView, getItem(position));
        return convertView;
    }
}
