/*
 * Each row shows one detail string in tvDetail; RowAdapter handles inflation, reuse and the slide
 * animation with the attendance_list layout.
 */
package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * Binds attendance detail lines into the attendance_list layout.
 */
public class AttendanceAdapter extends RowAdapter<AttendanceModel> {

    public AttendanceAdapter(ArrayList<AttendanceModel> data, Context context) {
        super(data, context, R.layout.attendance_list);
    }

    @Override
    void bind(View row, AttendanceModel dataModel) {
        setText(row, R.id.tvDetail, dataModel.getDetail());
    }
}
