/*
 * Binds the home screen's featured courses into the featured-course layout. Each row shows the
 * title, the seller name, a rating, a seller badge, a price and an image. Images are tried from
 * Picasso's cache first, then from the network. The list is used by reference, and ids and view
 * types both equal the row position. Tapping a row opens the course details screen with the course
 * id and the sample video under "video".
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
import com.calvatix.model.HomeCoursesList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeCoursesListAdapter extends RecyclerView.Adapter<HomeCoursesListAdapter.ViewHolder> {

    private Context mContext;
    private List<HomeCoursesList> coursesLists;


    public HomeCoursesListAdapter(List<HomeCoursesList> coursesLists, Context mContext) {
        this.mContext = mContext;
        this.coursesLists = coursesLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_feature_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HomeCoursesList coursesList = coursesLists.get(position);
        holder.tvCourseTitle.setText(coursesList.getCourseTitle());
        // The seller name fills the short-description view in this layout.
        holder.tvCourseShortDesc.setText(coursesList.getSellerName());

        // When the rating is non-null it is parsed directly with Float.parseFloat, so it must be
        // numeric text. A null rating shows "(0)" and empty stars.
        if (coursesList.getRating() != null) {
            holder.tvCouseRatingPeople.setText("(" + coursesList.getTotalRating() + ")");
            holder.rbCourseRating.setRating(Float.parseFloat(coursesList.getRating()));
        } else {
            holder.tvCouseRatingPeople.setText("(0)");
            holder.rbCourseRating.setRating(0);
        }

        // An empty seller type hides the badge. The else branch shows the container and its label
        // again because the holder may be recycled from a hidden row.
        if (coursesList.getSellerType().equals("")) {
            holder.linearSellerType.setVisibility(View.GONE);
            holder.tvBestSeller.setVisibility(View.GONE);
        } else {
            holder.tvBestSeller.setText(coursesList.getSellerType());
            holder.linearSellerType.setVisibility(View.VISIBLE);
            holder.tvBestSeller.setVisibility(View.VISIBLE);
            // Matching ignores case, so "new seller" is also green. Any other non-empty type is
            // yellow.
            if (coursesList.getSellerType().equalsIgnoreCase("New Seller")) {
                holder.linearSellerType.setBackgroundResource(R.color.green);
            } else {
                holder.linearSellerType.setBackgroundResource(R.color.yellow_shade);
            }
        }
        // The price is the R.string.Rs resource text followed directly by getCoursePrice, with no
        // separator.
        holder.tvCourseAmount.setText(mContext.getString(R.string.Rs) + coursesList.getCoursePrice());
        // The OFFLINE policy restricts this first load to cached copies, and a miss falls through
        // to onError.
        Picasso.get()
                .load("https://courses.example/public/files/courses/full/" + coursesList.getCourseImage())
                .placeholder(R.drawable.no_image_found)
                .error(R.drawable.no_image_found)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.ivCouseImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // This retry runs without the offline restriction so the image can be
                        // downloaded. A second failure leaves no_image_found showing.
                        Picasso.get().load("https://courses.example/public/files/courses/full/" + coursesList.getCourseImage())
                                .placeholder(R.drawable.no_image_found)
                                .error(R.drawable.no_image_found)
                                .into(holder.ivCouseImage, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });

                    }
                });

        // The sample video goes under "video", which is the key the details screen reads.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, CourseDetailsActivity.class)
                        .putExtra("course_id", coursesList.getId())
                        .putExtra("video", coursesList.getCourseSampleVideo()));
            }
        });
    }


    /**
     * The id follows the position, so it changes when rows move and does not identify a course.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives each row its own view type. Holders are therefore not shared
     * between positions, though all of them inflate the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return coursesLists.size();
    }

    /**
     * Holds the row views found once at creation. Binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCouseImage;
        TextView tvCourseTitle, tvCourseShortDesc, tvCouseRatingPeople, tvCourseAmount, tvBestSeller;
        AppCompatRatingBar rbCourseRating;
        LinearLayout linearSellerType;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCouseImage = itemView.findViewById(R.id.ivCouseImage);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            tvCourseShortDesc = itemView.findViewById(R.id.tvCourseShortDesc);
            rbCourseRating = itemView.findViewById(R.id.rbCourseRating);
            tvCouseRatingPeople = itemView.findViewById(R.id.tvCouseRatingPeople);
            tvCourseAmount = itemView.findViewById(R.id.tvCourseAmount);
            tvBestSeller = itemView.findViewById(R.id.tvBestSeller);
            linearSellerType = itemView.findViewById(R.id.linearSellerType);
        }
    }
}
