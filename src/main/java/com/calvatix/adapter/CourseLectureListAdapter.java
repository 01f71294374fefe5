/*
 * Shows a course's lectures as numbered rows, using the same row layout as CourseLectureAdapter.
 * Each row shows the video time with no extra text, and has no watched icon or download action.
 * Tapping a row builds the full video URL from a fixed base path and the lecture's file name, and
 * passes it to CourseDetailsActivity.getPlayVideo. This happens only when that activity is the
 * adapter's context.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.activity.CourseDetailsActivity;
import com.calvatix.model.CourseLectureList;

import java.util.List;

public class CourseLectureListAdapter extends RecyclerView.Adapter<CourseLectureListAdapter.ViewHolder>{
    private List<CourseLectureList> coursesLists;
    private Context mContext;
    /**
     * Holds the one-based number of the row bound most recently, and is used only for the number
     * label.
     */
    int pos;

    public CourseLectureListAdapter(List<CourseLectureList> coursesLists, Context context){
        mContext = context;
        this.coursesLists = coursesLists;
    }

    @Override
    public CourseLectureListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_courses_lectures_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }
    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(CourseLectureListAdapter.ViewHolder holder, int position) {
        final CourseLectureList list = coursesLists.get(position);
        pos = position+1;
        holder.tvCourseLecture.setText(list.getLectureTitle());
        // The video time is shown as it is, without the "Video - … mins" wrapping that
        // CourseLectureAdapter adds.
        holder.tvCourseTime.setText(list.getVideoTime());
        holder.tvCourseTitle.setText(list.getSectionTitle());
        // For example, position 2 is shown as "3".
        holder.tvVideoCountNo.setText(""+pos);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With any other host the tap does nothing; a NullPointerException thrown
                    // during playback setup is caught and printed.
                    if(mContext instanceof CourseDetailsActivity){
                        ((CourseDetailsActivity)mContext).getPlayVideo("https://courses.example/public/files/courses/video/"+list.getVideo());
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return coursesLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCourseLecture,tvCourseTitle,tvCourseTime,tvVideoCountNo;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCourseLecture = itemView.findViewById(R.id.tvCourseLecture);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            tvCourseTime = itemView.findViewById(R.id.tvCourseTime);
            tvVideoCountNo = itemView.findViewById(R.id.tvVideoCountNo);

        }
    }


}
