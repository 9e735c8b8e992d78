/*
 * Fills a ListView with ReportModel rows from report_list, showing each report's detail, date and
 * marks. Inflated rows are reused through convertView, with a ViewHolder kept in the view's tag so
 * lookups happen only once per row. Each displayed row is animated, and the animation's direction
 * comes from comparing its position with the previously shown one, tracked in lastPosition.
 */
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

public class ReportAdapter extends ArrayAdapter<ReportModel> implements View.OnClickListener  {

    private ArrayList<ReportModel> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView tvName;
        TextView tvYear;
        TextView tvTerm;
    }

    public ReportAdapter(ArrayList<ReportModel> data, Context context) {
        super(context, R.layout.report_list, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public void onClick(View v) {

        int position=(Integer) v.getTag();
        Object object= getItem(position);
        ReportModel dataModel=(ReportModel) object;



    }

    /**
     * Starts at -1 so the very first row, at position 0, counts as moving forward.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ReportModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // views are looked up once.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.report_list, parent, false);
            viewHolder.tvName= (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvYear = (TextView) convertView.findViewById(R.id.tvYear);
            viewHolder.tvTerm= (TextView) convertView.findViewById(R.id.tvTerm);

            result=convertView;

            // The holder is stored in the tag, which lets the else branch recover it without
            // searching the view again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Rows at a higher position than the last shown slide up from the bottom, and others slide
        // down from the top. For example, showing 6 after 5 uses up_from_bottom, while showing 3
        // after 6 uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        // Values are set on every call because a reused view still holds the previous row's text.
        viewHolder.tvName.setText(dataModel.getDetail());
        viewHolder.tvYear.setText(dataModel.getDate());
        viewHolder.tvTerm.setText(dataModel.getMarks());

        // Return the completed view to render on screen
        return convertView;
    }
}
