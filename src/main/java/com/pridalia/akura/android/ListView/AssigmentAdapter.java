/*
 * Shows ReportModel rows as assignments in the assigment_list layout; RowAdapter inflates and
 * animates each row before calling bind.
 */
package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * Binds assignment rows (name, date, mark) into the assigment_list layout.
 */
public class AssigmentAdapter extends RowAdapter<ReportModel> {

    public AssigmentAdapter(ArrayList<ReportModel> data, Context context) {
        super(data, context, R.layout.assigment_list);
    }

    @Override
    void bind(View row, ReportModel dataModel) {
        // In an assignment row, ReportModel's detail holds the name and marks holds the mark.
        setText(row, R.id.tvName, dataModel.getDetail());
        setText(row, R.id.tvDate, dataModel.getDate());
        setText(row, R.id.tvMark, dataModel.getMarks());
    }
}
