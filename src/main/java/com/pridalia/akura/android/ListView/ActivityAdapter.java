/*
 * Passes the activity_list layout to RowAdapter, which inflates, recycles and animates each row
 * and then calls bind to fill it.
 */
package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * Binds ActivityModel rows (sports, clubs, achievements) into the activity_list layout.
 */
public class ActivityAdapter extends RowAdapter<ActivityModel> {

    public ActivityAdapter(ArrayList<ActivityModel> data, Context context) {
        super(data, context, R.layout.activity_list);
    }

    /**
     * Recycled rows reach this too, so all three fields are set on every call to clear earlier
     * values.
     */
    @Override
    void bind(View row, ActivityModel dataModel) {
        setText(row, R.id.tvTitle, dataModel.getTitle());
        setText(row, R.id.tvDetail, dataModel.getDetail());
        setText(row, R.id.tvDate, dataModel.getDate());
    }
}
