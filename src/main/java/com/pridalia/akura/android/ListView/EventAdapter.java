/*
 * Puts each event's title and detail into tvTitle and tvDetail of the event_list layout;
 * RowAdapter handles inflation, reuse and animation.
 */
package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * Binds EventModel rows into the event_list layout.
 */
public class EventAdapter extends RowAdapter<EventModel> {

    public EventAdapter(ArrayList<EventModel> data, Context context) {
        super(data, context, R.layout.event_list);
    }

    @Override
    void bind(View row, EventModel dataModel) {
        setText(row, R.id.tvTitle, dataModel.getTitle());
        setText(row, R.id.tvDetail, dataModel.getDetail());
    }
}
