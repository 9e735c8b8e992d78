/*
 * Shows transport tasks as cards, each with a title, a start location, the driver and
 * registration, and the task's date and time. Binding colours a type badge and picks either a
 * checkbox or an absence icon from the task's type and its child_present code. It also greys cards
 * whose scheduled time has already passed. Taps on either control go to the listener from
 * setOnItemClickListener with the booking id and a flag, so that listener must be set before the
 * user interacts with a row.
 */
package com.pridalia.akura.android.ListView.Transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalia.akura.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskItemRowHolder>{

    private ArrayList<TaskModel> itemsList;
    private Context mContext;

    OnItemClickListener onItemClickListener;

    private ProgressDialog dialog;

    public TaskAdapter(ArrayList<TaskModel> itemsList, Context mContext) {
        this.itemsList = itemsList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public TaskItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list, parent, false);
        TaskItemRowHolder mh = new TaskItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(@NonNull TaskItemRowHolder holder, int position) {

        final TaskModel taskModel = itemsList.get(position);

        holder.text_title.setText(taskModel.getTask_name());
        holder.text_location.setText(taskModel.getTask_start());
        holder.text_driver.setText(taskModel.getDriver_name() + " - " + taskModel.getRegno());
        // getTask_date must hold a date and a time separated by a space, as in the yyyy-MM-dd
        // HH:mm:ss pattern parsed below. The first part fills text_date and the second fills
        // text_time, and a value with no space leaves date[1] out of range.
        String[] date = taskModel.getTask_date().split(" ");
        holder.text_time.setText(date[1]);
        holder.text_date.setText(date[0]);

        // Types "1" and "2" select the pick and drop colours; any other value keeps the badge
        // background from the layout.
        if (taskModel.getTask_type().equals("1")) {
            holder.text_task_type.setBackgroundResource(R.color.pick);
        } else if (taskModel.getTask_type().equals("2")) {
            holder.text_task_type.setBackgroundResource(R.color.drop);
        }

        // Pickup rows show only the checkbox: code "2" shows it ticked and locked, code "1"
        // unticked and tappable, and any other code leaves the checkbox as inflated.
        if (taskModel.getType().equals("pickup")) {
            holder.check_stu.setVisibility(View.VISIBLE);
            holder.image_absent.setVisibility(View.GONE);
            if (taskModel.getChild_present().equals("2")) {
                holder.check_stu.setChecked(true);
                holder.check_stu.setEnabled(false);
            } else if (taskModel.getChild_present().equals("1")) {
                holder.check_stu.setChecked(false);
                holder.check_stu.setEnabled(true);
            }
        } else if (taskModel.getType().equals("unavailability")) {
            // Unavailability rows show only the absence icon: code "3" disables it and tints it
            // grey, and code "2" enables it.
            holder.check_stu.setVisibility(View.GONE);
            holder.image_absent.setVisibility(View.VISIBLE);
            if (taskModel.getChild_present().equals("3")) {
                holder.image_absent.setEnabled(false);
                holder.image_absent.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.grey));
            } else if (taskModel.getChild_present().equals("2")) {
                holder.image_absent.setEnabled(true);
            }
        }

        // tasks scheduled before the current time are shown greyed out
        String now_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // Both dates start as the current time so they are never null before the parses below
        // overwrite them.
        Date task_date = new Date();
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            task_date = format.parse(taskModel.getTask_date());
            // Formatting now and parsing it back with the same pattern drops the milliseconds, so
            // the comparison works in whole seconds. For example, a task at 08:00:00 viewed at
            // 09:30:15 gives the smaller time value, so its card gets the fixed background colour.
            now = format.parse(now_date);
            if (task_date.getTime() < now.getTime()) {
                holder.cardlist_item.setCardBackgroundColor(Color.parseColor("#f5f7f7"));
            }
        } catch (ParseException e) {
            // A task date that does not match the pattern is only logged; the card keeps its
            // layout background and binding continues.
            e.printStackTrace();
        }

        holder.check_stu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when the click fires, so the listener gets
                // true for a tick and false for an untick.
                if (holder.check_stu.isChecked()) {
                    onItemClickListener.onItemClick(taskModel.getBooking_id(), true);
                } else {
                    onItemClickListener.onItemClick(taskModel.getBooking_id(), false);
                }
            }
        });

        holder.image_absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The absence icon always reports false for the booking, whatever its enabled
                // state.
                onItemClickListener.onItemClick(taskModel.getBooking_id(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * Keeps references to the row's views so the lookups run once per inflated row rather than on
     * every bind.
     */
    public class TaskItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView text_time, text_title, text_location, text_driver, text_task_type, text_date;
        protected CheckBox check_stu;
        protected CardView cardlist_item;
        protected ImageView image_absent;

        public TaskItemRowHolder(View view) {
            super(view);

            this.text_time = (TextView) view.findViewById(R.id.text_time);
            this.text_date = (TextView) view.findViewById(R.id.text_date);
            this.text_title = (TextView) view.findViewById(R.id.text_title);
            this.text_location = (TextView) view.findViewById(R.id.text_location);
            this.text_driver = (TextView) view.findViewById(R.id.text_driver);
            this.check_stu = (CheckBox) view.findViewById(R.id.check_stu);
            this.image_absent = (ImageView) view.findViewById(R.id.image_absent);
            this.text_task_type = (TextView) view.findViewById(R.id.text_task_type);
            this.cardlist_item = view.findViewById(R.id.cardlist_item);

        }
    }

    public void setOnItemClickListener(final TaskAdapter.OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id shifts when items before it are inserted or
        // removed.
        return position;
    }

    // one view type per position, so rows are not recycled between items
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Called with the booking id of the tapped task and the flag chosen by the control that was
     * tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(String id, Boolean present);
    }


}
