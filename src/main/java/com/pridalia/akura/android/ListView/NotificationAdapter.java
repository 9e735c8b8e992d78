/*
 * Fills each notification_list row with the title and sender, and turns the time string into a
 * readable date and time in the device's time zone.
 */
package com.pridalia.akura.android.ListView;

import android.content.Context;
import android.view.View;

import com.pridalia.akura.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Binds NotificationModel rows (title, sender, time) into the notification_list layout.
 */
public class NotificationAdapter extends RowAdapter<NotificationModel> {

    public NotificationAdapter(ArrayList<NotificationModel> data, Context context) {
        super(data, context, R.layout.notification_list);
    }

    @Override
    void bind(View row, NotificationModel dataModel) {
        setText(row, R.id.tvTitle, dataModel.getTitle());
        setText(row, R.id.tvFrom, dataModel.getFrom());
        // Long.parseLong throws NumberFormatException for an empty or non-numeric time; "0" shows
        // as 01/01/1970  00:00 on a device set to UTC.
        setText(row, R.id.tvTime, new SimpleDateFormat("dd/MM/yyyy  HH:mm").format(new Date(Long.parseLong(dataModel.getTime()))));
    }
}
