/*
 * Shows a list of courses that can be narrowed by text, and opens the lecture screen for a tapped
 * course. The constructor copies the caller's list twice. getFilter hands out a single
 * ValueFilter, which searches the full copy and refills the visible copy in place.
 * onBindViewHolder and getItemCount then read only the visible copy. Course images are looked up
 * in Picasso's cache first and are fetched from the network only when the cache misses.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.model.CoursesList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the course list that can be narrowed by a text filter. coursesLists holds the rows
 * on screen; allCoursesList holds the full set the filter searches.
 */
public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    List<CoursesList> coursesLists, allCoursesList;
    /**
     * Created on the first getFilter call and reused after that, so every caller drives the same
     * filter.
     */
    ValueFilter valueFilter;

    public CourseListAdapter(List<CoursesList> coursesLists, Context mContext) {
        this.mContext = mContext;
        // Each list is a separate ArrayList copy. Later changes to the caller's list do not reach
        // the adapter, and clearing the visible list never empties the full set.
        this.coursesLists = new ArrayList<>(coursesLists);
        this.allCoursesList = new ArrayList<>(coursesLists);
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_courses_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CoursesList coursesList = coursesLists.get(position);
        holder.tvCourseTitle.setText(coursesList.getTitle());
        holder.tvCourseShortDesc.setText(coursesList.getCategory());
        // NetworkPolicy.OFFLINE limits this request to Picasso's cache. On a cache miss, onError
        // below repeats the same URL without the policy so the image is downloaded.
        Picasso.get()
                .load("https://courses.example/public/files/courses/full/" + coursesList.getImage())
                .placeholder(R.drawable.no_image_found)
                .error(R.drawable.no_image_found)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.ivCourseImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // This second attempt may use the network. If it also fails, the error
                        // drawable stays in place and nothing else is done.
                        Picasso.get().load("https://courses.example/public/files/courses/full/" + coursesList.getImage())
                                .placeholder(R.drawable.no_image_found)
                                .error(R.drawable.no_image_found)
                                .into(holder.ivCourseImage, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });

                    }
                });


        // The whole row and the start label both start the same activity with the same two extras,
        // course_id and course_video.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, CourseLecturesActivity2.class)
                        .putExtra("course_id", coursesList.getId())
                        .putExtra("course_video", coursesList.getSampleVideo()));
            }
        });

        holder.tvStartCourse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, CourseLecturesActivity2.class)
                        .putExtra("course_id", coursesList.getId())
                        .putExtra("course_video", coursesList.getSampleVideo())
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the filtered list, so it shrinks while a filter is active.
        return coursesLists.size();
    }

    @Override
    public Filter getFilter() {
        // Lazily created so that adapters whose filter is never used do not allocate one.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<CoursesList> filteredList = new ArrayList<>();
            // A null or empty constraint copies back the full list, which is how the filter is
            // cleared.
            if (constraint != null && constraint.length() > 0) {
                // The query is lowercased, trimmed and split on runs of whitespace. For example, "
                // Java  Basics " becomes ["java", "basics"].
                String filterPattern[] = constraint.toString().toLowerCase().trim().split("\\s+");
                // A course is kept if its lowercased title contains any one of the words. For
                // example, "Intro to Java" matches "java". The break adds it once even when
                // several words match.
                for (CoursesList item : allCoursesList) {
                    for (String tempPattern : filterPattern) {
                        if (item.getTitle().toLowerCase().contains(tempPattern)) {
                            filteredList.add(item);
                            break;
                        }
                    }
                }
            } else {
                filteredList.addAll(allCoursesList);
            }
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Clearing and refilling keeps coursesLists as the same list object, so getItemCount
            // and onBindViewHolder see the new contents without any reassignment.
            coursesLists.clear();
            notifyDataSetChanged();
            coursesLists.addAll((List<CoursesList>) filterResults.values);
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the four row views once per inflated row so that binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCourseImage;
        TextView tvCourseTitle, tvCourseShortDesc, tvStartCourse;
        public ViewHolder(View itemView) {
            super(itemView);
            ivCourseImage = itemView.findViewById(R.id.ivCourseImage);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            tvCourseShortDesc = itemView.findViewById(R.id.tvCourseShortDesc);
            tvStartCourse = itemView.findViewById(R.id.tvStartCourse);
        }
    }
}
