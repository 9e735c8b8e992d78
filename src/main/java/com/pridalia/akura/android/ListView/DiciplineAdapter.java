package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * Binds DiciplineModel rows into the dicipline_list layout. Action taken and approval sit in
 * lvBody, which starts collapsed; lvDown opens it and lvUP closes it, with only one of the two
 * visible at a time. The listeners are set as each row is bound, so the first tap on them works.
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
        final View lvDown = row.findViewById(R.id.lvDown), lvBody = row.findViewById(R.id.lvBody), lvUP = row.findViewById(R.id.lvUP);
        lvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lvUP.setVisibility(View.VISIBLE);
                lvBody.setVisibility(View.VISIBLE);
                lvDown.setVisibility(View.GONE);
            }
        });
        lvUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lvUP.setVisibility(View.GONE);
                lvBody.setVisibility(View.GONE);
                lvDown.setVisibility(View.VISIBLE);
            }
        });
    }
}
