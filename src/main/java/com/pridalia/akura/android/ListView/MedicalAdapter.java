/*
 * Puts each condition's title and detail into the medical_list layout; RowAdapter inflates, reuses
 * and animates the rows.
 */
package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.util.ArrayList;

/**
 * Binds MedicalModel rows into the medical_list layout.
 */
public class MedicalAdapter extends RowAdapter<MedicalModel> {

    public MedicalAdapter(ArrayList<MedicalModel> data, Context context) {
        super(data, context, R.layout.medical_list);
    }

    @Override
    void bind(View row, MedicalModel dataModel) {
        setText(row, R.id.tvTitle, dataModel.getTitle());
        setText(row, R.id.tvDetail, dataModel.getDetail());
    }
}
