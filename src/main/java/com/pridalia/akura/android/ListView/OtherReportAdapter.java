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
 * Binds other academic items (name, date) into the other_report_list layout.
 */
public class OtherReportAdapter extends ArrayAdapter<ReportModel> {

    private ArrayList<ReportModel> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView tvName;
        TextView tvDate;
    }

    public OtherReportAdapter(ArrayList<ReportModel> data, Context context) {
        super(context, R.layout.other_report_list, data);
        this.dataSet = data;
        this.mContext = context;
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportModel dataModel = getItem(position);
        ViewHolder viewHolder;

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.other_report_list, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Rows moving down the list slide up from the bottom, rows moving up slide down.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.tvName.setText(dataModel.getDetail());
        viewHolder.tvDate.setText(dataModel.getDate());

        return convertView;
    }
}
