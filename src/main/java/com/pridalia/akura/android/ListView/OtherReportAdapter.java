/*
 * Shows ReportModel rows without marks, putting the name and date into the other_report_list
 * layout that RowAdapter inflates.
 */
package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * Binds other academic items (name, date) into the other_report_list layout.
 */
public class OtherReportAdapter extends RowAdapter<ReportModel> {

    public OtherReportAdapter(ArrayList<ReportModel> data, Context context) {
        super(data, context, R.layout.other_report_list);
    }

    @Override
    void bind(View row, ReportModel dataModel) {
        // For these items the detail field holds the name; marks is not shown.
        setText(row, R.id.tvName, dataModel.getDetail());
        setText(row, R.id.tvDate, dataModel.getDate());
    }
}
