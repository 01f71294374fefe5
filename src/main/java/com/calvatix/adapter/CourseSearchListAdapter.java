/*
 * Fills wishlist-style rows for course search results with the title, the name, a star rating with
 * its count, a seller badge, a price and an image. The list is held by reference rather than
 * copied, so changes the caller makes appear once the adapter is notified. Tapping a row's main
 * layout opens the course details screen. That screen receives the course id and the sample video
 * under "video".
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.activity.CourseDetailsActivity;
import com.calvatix.model.CoursesList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CourseSearchListAdapter extends RecyclerView.Adapter<CourseSearchListAdapter.ViewHolder> {

    private Context mContext;
    private List<CoursesList> coursesLists;

    public CourseSearchListAdapter(List<CoursesList> coursesLists, Context mContext) {
        this.mContext = mContext;
        this.coursesLists = coursesLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_wishlist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CoursesList coursesList = coursesLists.get(position);
        holder.tvCourseTitle.setText(coursesList.getTitle());
        holder.tvCourseShortDesc.setText(coursesList.getName());

        // A null rating shows "(0)" and no stars. A non-null rating goes through parseFloat below,
        // which also maps an empty string to 0.
        if (coursesList.getRating() != null) {
            holder.tvCouseRatingPeople.setText("(" + coursesList.getTotalRating() + ")");
            holder.rbCourseRating.setRating(parseFloat(coursesList.getRating()));
        } else {
            holder.tvCouseRatingPeople.setText("(0)");
            holder.rbCourseRating.setRating(0);
        }

        // An empty seller type hides the badge. The container and its label are made visible
        // again in the other branch because a recycled row may have hidden them.
        if (coursesList.getSellerType().equals("")) {
            holder.tvBestSeller.setVisibility(View.GONE);
            holder.linearSellerType.setVisibility(View.GONE);
        }  else {
            holder.linearSellerType.setVisibility(View.VISIBLE);
            holder.tvBestSeller.setVisibility(View.VISIBLE);
            holder.tvBestSeller.setText(coursesList.getSellerType());
            // The label shows the seller type as given. The colour is green only for "New Seller"
            // in any letter case and yellow for any other non-empty type.
            if (coursesList.getSellerType().equalsIgnoreCase("New Seller")) {
                holder.linearSellerType.setBackgroundResource(R.color.green);
            } else {
                holder.linearSellerType.setBackgroundResource(R.color.yellow_shade);
            }
        }
        // The price is the R.string.Rs resource text followed directly by the total price, with no
        // separator added.
        holder.tvCourseAmount.setText(mContext.getString(R.string.Rs) + coursesList.getTotalPrice());
        // This is a single load with no placeholder or cache-first step. A failed load shows
        // no_image_found.
        Picasso.get().load("https://courses.example/public/files/courses/full/" + coursesList.getImage())
                .error(R.drawable.no_image_found)
                .into(holder.ivCourseImage);

        // The listener is on linearMain rather than itemView, so taps outside that layout do
        // nothing.
        holder.linearMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, CourseDetailsActivity.class)
                        .putExtra("course_id", coursesList.getId())
                        .putExtra("video", coursesList.getSampleVideo()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return coursesLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCourseImage;
        LinearLayout linearMain, linearSellerType;
        TextView tvCourseTitle, tvCourseShortDesc, tvCouseRatingPeople, tvCourseAmount, tvBestSeller;
        AppCompatRatingBar rbCourseRating;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCourseImage = itemView.findViewById(R.id.ivCourseImage);
            linearMain = itemView.findViewById(R.id.linearMain);
            linearSellerType = itemView.findViewById(R.id.linearSellerType);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            tvCourseShortDesc = itemView.findViewById(R.id.tvCourseShortDesc);
            rbCourseRating = itemView.findViewById(R.id.rbCourseRating);
            tvCouseRatingPeople = itemView.findViewById(R.id.tvCouseRatingPeople);
            tvCourseAmount = itemView.findViewById(R.id.tvCourseAmount);
            tvBestSeller = itemView.findViewById(R.id.tvBestSeller);


        }
    }

    /**
     * Null or empty text gives 0.0f. Any other text goes to Float.parseFloat, so "4.5" gives 4.5f
     * and non-numeric text throws NumberFormatException.
     */
    private float parseFloat(String floatStr) {
        if (floatStr != null && !floatStr.isEmpty())
            return Float.parseFloat(floatStr);
        return 0.0f;
    }
}
