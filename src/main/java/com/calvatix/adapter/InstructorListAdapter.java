/*
 * Lists instructors with name, position, course count, student count and avatar. Tapping a row's
 * main layout opens InstructorDetailActivity with that instructor's id. Entries are read by
 * position from the list passed to the constructor, and ViewHolder finds each row's views once.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.activity.InstructorDetailActivity;
import com.calvatix.model.InstructorList;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class InstructorListAdapter extends RecyclerView.Adapter<InstructorListAdapter.ViewHolder> {
    /**
     * Kept by reference; getItemCount and onBindViewHolder both read it.
     */
    private List<InstructorList> InstructorLists;
    private Context mContext;

    public InstructorListAdapter(List<InstructorList> myInstructorList, Context context) {
        mContext = context;
        InstructorLists = myInstructorList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_instructor_item_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener reads this row's instructor.
        final InstructorList list = InstructorLists.get(position);
        holder.tvName.setText(list.getUserName());
        holder.tvDepartment.setText(list.getUserPosition());
        // Count, a space, then the localized word, e.g. 5 gives "5 " followed by the courses
        // string.
        holder.tvNoOfCourses.setText(list.getCourseCount() + " " + mContext.getString(R.string.courses));
        // String.valueOf turns the count into text, because setText given a bare int treats it as
        // a string resource id.
        holder.tvNoOfStudent.setText(String.valueOf(list.getNoOfStudents()));
        // Avatars come from the small user image folder, and a failed load shows ic_account.
        String url = "https://courses.example/public/files/users/small/" + list.getUserImage();
        Picasso.get().load(url).error(R.drawable.ic_account).into(holder.ivInstructorImage);

        // Attached to linearMain on every bind, so a recycled row opens the instructor it
        // currently shows.
        holder.linearMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, InstructorDetailActivity.class)
                        .putExtra("instructor_id", list.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return InstructorLists.size();
    }


    /**
     * Caches the row's views once per inflation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDepartment, tvNoOfStudent, tvNoOfCourses;
        CircleImageView ivInstructorImage;
        LinearLayout linearMain;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvDepartment = (TextView) itemView.findViewById(R.id.tvDepartment);
            tvNoOfStudent = (TextView) itemView.findViewById(R.id.tvNoOfStudent);
            tvNoOfCourses = (TextView) itemView.findViewById(R.id.tvNoOfCourses);
            ivInstructorImage = (CircleImageView) itemView.findViewById(R.id.ivInstructorImage);
            linearMain = (LinearLayout) itemView.findViewById(R.id.linearMain);

        }
    }
}
