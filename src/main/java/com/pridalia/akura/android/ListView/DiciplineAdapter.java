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
 * Binds DiciplineModel rows into the dicipline_list layout. Action taken and approval sit in
 * lvBody, which starts collapsed; the fragments open it with lvDown and close it with lvUP.
 */
public class DiciplineAdapter extends ArrayAdapter<DiciplineModel> {

    private ArrayList<DiciplineModel> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView tvDate;
        TextView tvAction;
        TextView tvActionTaken;
        TextView tvActionApproved;
    }

    public DiciplineAdapter(ArrayList<DiciplineModel> data, Context context) {
        super(context, R.layout.dicipline_list, data);
        this.dataSet = data;
        this.mContext = context;
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiciplineModel dataModel = getItem(position);
        ViewHolder viewHolder;

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.dicipline_list, parent, false);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.tvAction = (TextView) convertView.findViewById(R.id.tvAction);
            viewHolder.tvActionTaken = (TextView) convertView.findViewById(R.id.tvActionTaken);
            viewHolder.tvActionApproved = (TextView) convertView.findViewById(R.id.tvActionApproved);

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

        viewHolder.tvDate.setText(dataModel.getDate());
        viewHolder.tvAction.setText(dataModel.getAction());
        viewHolder.tvActionTaken.setText("Action taken : " + dataModel.getActionTaken());
        viewHolder.tvActionApproved.setText("Approved : " + dataModel.getActionApproved());

        return convertView;
    }
}
