/*
 * Renders a list of DiscussionModel entries as RecyclerView rows, each showing a name,
 * description, date, a start–end time range, optional meeting login details, and a join control
 * that opens the entry's URL. The constructor stores the list and a Context. onCreateViewHolder
 * inflates a row and caches its views in a DiscussionItemRowHolder. onBindViewHolder then fills
 * that holder from the list item at the given position. A tap on the join control goes through
 * clickFunction, which hands the URL to the system with an ACTION_VIEW intent started from the
 * stored Context.
 */
package com.pridalia.akura.android.ListView.Material;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalia.akura.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.DiscussionItemRowHolder> {

    /**
     * Held by reference, so any change made to this list elsewhere must be followed by a notify
     * call before the RecyclerView sees it.
     */
    private ArrayList<DiscussionModel> itemsList;
    /**
     * Used to start the join intent; startActivity from a non-Activity context without
     * FLAG_ACTIVITY_NEW_TASK throws, so an Activity context is expected here.
     */
    private Context mContext;

    private ProgressDialog dialog;


    public DiscussionAdapter(ArrayList<DiscussionModel> itemsList, Context context) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public DiscussionItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discussion_row_list, viewGroup, false);
        DiscussionItemRowHolder mh = new DiscussionItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(DiscussionItemRowHolder discussionItemRowHolder, int i) {

        // Declared final so the click listener created below captures this row's model.
        final DiscussionModel discussionModel = itemsList.get(i);
        discussionItemRowHolder.text_name.setText(discussionModel.getName());
        discussionItemRowHolder.text_Details.setText(discussionModel.getDescription());
        discussionItemRowHolder.tvDate.setText("Date : "+discussionModel.getDate());
        // Start and end times are shown as "H:mm:ss" converted to 24-hour "H:mm"; an unparsable time gives
        // an empty string, so the line can read "Time :  - ".
        discussionItemRowHolder.tvTime.setText("Time : "+dateTime(discussionModel.getStartTime())+" - "+dateTime(discussionModel.getEndTime()));

        // An empty username hides the whole meeting block; getUsername must not return null, or
        // equals throws.
        if(discussionModel.getUsername().equals("")){
            // Both branches set visibility because holders are recycled, and a row reused from a
            // hidden entry would otherwise stay hidden.
            discussionItemRowHolder.linear_meeting.setVisibility(View.GONE);
        }else {
            discussionItemRowHolder.linear_meeting.setVisibility(View.VISIBLE);
            discussionItemRowHolder.text_meeting.setText(discussionModel.getUsername());
            discussionItemRowHolder.text_password.setText(discussionModel.getPassword());
        }


        // The listener is replaced on every bind, so a recycled holder opens the URL of the item
        // it now shows.
        discussionItemRowHolder.button_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFunction(discussionModel);
            }
        });


    }

    /**
     * Parses a "H:mm:ss" string and reformats it without seconds, for example "14:05:30" gives
     * "14:05" and "9:00:00" gives "9:00". Input lacking the seconds part, such as "14:05", fails
     * to parse and yields "".
     */
    private String dateTime(String TimeData){
        try {
            String pattern = "H:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

            Date date = simpleDateFormat.parse(TimeData);
            System.out.println(date);

            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            String time = sdf.format(date);
            return time;

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Builds a view intent straight from the stored URL. If no installed app can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    private void clickFunction(DiscussionModel discussionModel) {
        Uri uri = Uri.parse(discussionModel.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return (null != itemsList ? itemsList.size() : 0);
    }


    /**
     * Looks each child view up once per inflated row so that binding only sets values. The join
     * control is cast to TextView, so the layout must declare it as one.
     */
    public class DiscussionItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView text_name,text_Details;
        protected LinearLayout linear_meeting;
        protected TextView text_meeting,text_password;
        protected TextView tvTime,tvDate,button_join;


        public DiscussionItemRowHolder(View view) {
            super(view);

            this.text_name = (TextView) view.findViewById(R.id.text_name);
            this.text_Details = (TextView) view.findViewById(R.id.text_Details);
            this.linear_meeting=(LinearLayout) view.findViewById(R.id.linear_meeting);

            this.text_meeting = (TextView) view.findViewById(R.id.text_meeting);
            this.text_password = (TextView) view.findViewById(R.id.text_password);
            this.tvTime = (TextView) view.findViewById(R.id.tvTime);
            this.tvDate = (TextView) view.findViewById(R.id.tvDate);
            this.button_join = (TextView) view.findViewById(R.id.button_join);


        }

    }


}
