/*
 * Shows an instructor's courses as rows with name, rating, price and cover image, and tapping a
 * row opens CourseDetailsActivity for that course. onBindViewHolder reads one
 * InstructorCoursesList entry per position from the list given to the constructor. The holder
 * caches the row's views once per inflation.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.activity.CourseDetailsActivity;
import com.calvatix.model.InstructorCoursesList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InstructorCoursesListAdapter extends RecyclerView.Adapter<InstructorCoursesListAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied; read by getItemCount and onBindViewHolder.
     */
    private List<InstructorCoursesList> instructorCoursesLists;
    private Context mContext;

    public InstructorCoursesListAdapter(List<InstructorCoursesList> myInstructorCoursesList, Context context) {
        this.mContext = context;
        this.instructorCoursesLists = myInstructorCoursesList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView attaches the row itself, so the inflater only borrows the parent's layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_instructor_courses_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener reads this row's entry.
        final InstructorCoursesList list = instructorCoursesLists.get(position);
        holder.tvCourseTitle.setText(list.getCourseName());
        holder.tvCouseRatingPeople.setText(String.valueOf(list.getCourseRating()));
        holder.tvCourseAmount.setText(R.string.Rs + list.getCoursePrice());
        // A null rating shows "(0)" with empty stars, and any other rating must be numeric text.
        if (list.getCourseRating() != null) {
            holder.tvCouseRatingPeople.setText("(" + list.getCourseRating() + ")");
            // For example, a rating of "3.5" shows "(3.5)" and three and a half stars.
            holder.rbCourseRating.setRating(Float.parseFloat(list.getCourseRating()));
        } else {
            holder.tvCouseRatingPeople.setText("(0)");
            holder.rbCourseRating.setRating(0);
        }
        // Currency string from resources followed directly by the price.
        holder.tvCourseAmount.setText(mContext.getString(R.string.Rs) + list.getCoursePrice());
        String url = "https://courses.example/public/files/courses/full/" + list.getCourseImage();
        // Loads from the same course image path as the other course rows; a failed load shows
        // no_image_found.
        Picasso.get().load(url).error(R.drawable.no_image_found).into(holder.ivCouseImage);
        // Replaced on each bind so a recycled row opens its current course.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course id and its sample video, as the other course rows pass them.
                mContext.startActivity(new Intent(mContext, CourseDetailsActivity.class)
                        .putExtra("course_id",list.getCourseId())
                        .putExtra("video", list.getCourseSampleVideo()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return instructorCoursesLists.size();
    }


    /**
     * Looks up the row's views once per inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCourseTitle, tvCouseRatingPeople, tvCourseAmount;
        AppCompatRatingBar rbCourseRating;
        ImageView ivCouseImage;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
            tvCouseRatingPeople = (TextView) itemView.findViewById(R.id.tvCouseRatingPeople);
            tvCourseAmount = (TextView) itemView.findViewById(R.id.tvCourseAmount);
            ivCouseImage = (ImageView) itemView.findViewById(R.id.ivCouseImage);
            rbCourseRating = (AppCompatRatingBar) itemView.findViewById(R.id.rbCourseRating);
        }
    }
}
