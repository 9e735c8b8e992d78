/*
 * Displays a list of student models as cards in a RecyclerView, each showing a name, a school and
 * a profile picture. onCreateViewHolder inflates a row, and the holder looks up the row's views
 * once. onBindViewHolder fills those views from the model at that position and wires a tap on the
 * card to the listener given through setOnItemClickListener, which must be set before any card is
 * tapped.
 */
package com.pridalia.akura.android.ListView.Transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalia.akura.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.StudentItemRowHolder> {

    /**
     * Backing list, read by position in onBindViewHolder; getItemCount treats a null list as
     * empty.
     */
    private ArrayList<StudentModel> itemsList;
    private Context mContext;

    /**
     * Stays null until setOnItemClickListener runs, and the card click handler calls it directly.
     */
    OnItemClickListener onItemClickListener;

    private ProgressDialog dialog;

    public StudentsAdapter(ArrayList<StudentModel> itemsList, Context mContext) {
        this.itemsList = itemsList;
        this.mContext = mContext;
    }

    @Override
    public StudentItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.students_row_item, parent, false);
        StudentItemRowHolder mh = new StudentItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(StudentItemRowHolder holder, final int i) {

        final StudentModel studentModel = itemsList.get(i);

        holder.text_name.setText(studentModel.getName());
        holder.text_school.setText(studentModel.getSchool());
        // The checked state still follows isAdded even though the box is hidden on the next line.
        holder.check_stu.setChecked(studentModel.isAdded());
        holder.check_stu.setVisibility(View.GONE);

        // An image value of "0" selects the bundled placeholder; any other value is appended to
        // the profile image path and loaded asynchronously by Picasso into the same view. getImage
        // must not return null here.
        if (studentModel.getImage().equals("0")) {
            holder.profile_image.setImageResource(R.drawable.profile);
        } else {
            Picasso.get()
                    .load("http://api.school.example:3000/profile/image/" + studentModel.getImage())
                    .into(holder.profile_image);
        }


        holder.cardlist_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile id is passed as text together with the whole model, so the listener
                // can use either.
                String child_id = String.valueOf(studentModel.getProfile_id());
                onItemClickListener.onItemClick(child_id, studentModel);

            }
        });


    }

    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }


    /**
     * Keeps references to the row's views so findViewById runs once per inflated row, not on every
     * bind.
     */
    public class StudentItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView text_name, text_school;
        protected ImageView profile_image;
        protected CardView cardlist_item;
        protected CheckBox check_stu;


        public StudentItemRowHolder(View view) {
            super(view);

            this.text_name = (TextView) view.findViewById(R.id.text_name);
            this.text_school = (TextView) view.findViewById(R.id.text_school);
            this.profile_image = (ImageView) view.findViewById(R.id.profile_image);
            this.check_stu = (CheckBox) view.findViewById(R.id.check_stu);

            this.cardlist_item = view.findViewById(R.id.cardlist_item);

        }

    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    // one view type per position, so rows are not recycled between items
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Called for a tapped card with the student's profile id as a string and its model.
     */
    public interface OnItemClickListener {
        void onItemClick(String child_id, StudentModel object);
    }


}
