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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Binds NotificationModel rows (title, sender, time) into the notification_list layout.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationModel> {

    private ArrayList<NotificationModel> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvFrom;
        TextView tvTime;
    }

    public NotificationAdapter(ArrayList<NotificationModel> data, Context context) {
        super(context, R.layout.notification_list, data);
        this.dataSet = data;
        this.mContext = context;
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationModel dataModel = getItem(position);
        ViewHolder viewHolder;

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.notification_list, parent, false);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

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

        viewHolder.tvTitle.setText(dataModel.getTitle());
        viewHolder.tvFrom.setText(dataModel.getFrom());
        viewHolder.tvTime.setText(new SimpleDateFormat("dd/MM/yyyy  HH:mm").format(new Date(Long.parseLong(dataModel.getTime()))));

        return convertView;
    }
}
