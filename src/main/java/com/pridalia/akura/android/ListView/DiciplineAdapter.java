package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * Binds DiciplineModel rows into the dicipline_list layout. Action taken and approval sit in
 * lvBody, which starts collapsed; the fragments open it with lvDown and close it with lvUP.
 */
public class DiciplineAdapter extends RowAdapter<DiciplineModel> {

    public DiciplineAdapter(ArrayList<DiciplineModel> data, Context context) {
        super(data, context, R.layout.dicipline_list);
    }

    @Override
    void bind(View row, DiciplineModel dataModel) {
        setText(row, R.id.tvDate, dataModel.getDate());
        setText(row, R.id.tvAction, dataModel.getAction());
        setText(row, R.id.tvActionTaken, "Action taken : " + dataModel.getActionTaken());
        setText(row, R.id.tvActionApproved, "Approved : " + dataModel.getActionApproved());
    }
}
