/*
 * Binds category-specific course rows into the featured-course layout. Each row shows the title,
 * the category, a rating, a seller badge, a price and an image. The list is used by reference.
 * Item ids and view types are both taken from the row position. Tapping a row opens the course
 * details screen with the course id and the sample video.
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
import com.calvatix.model.CoursesCategoryWise;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CoursesCategoryWiseListAdapter extends RecyclerView.Adapter<CoursesCategoryWiseListAdapter.ViewHolder> {

    private Context mContext;
    private List<CoursesCategoryWise> coursesCategoryWiseList;

    public CoursesCategoryWiseListAdapter(List<CoursesCategoryWise> coursesCategoryWiseList, Context mContext) {
        this.mContext = mContext;
        this.coursesCategoryWiseList = coursesCategoryWiseList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_feature_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CoursesCategoryWise coursesCategoryWise = coursesCategoryWiseList.get(position);
        holder.tvCourseTitle.setText(coursesCategoryWise.getTitle());
        holder.tvCourseShortDesc.setText(coursesCategoryWise.getCategory());

        // A non-null rating goes straight to Float.parseFloat, so it must be numeric text. For
        // example, "3.5" fills three and a half stars, and the "(n)" count comes from
        // getTotalRating.
        if (coursesCategoryWise.getRating() != null) {
            holder.tvCouseRatingPeople.setText("(" + coursesCategoryWise.getTotalRating() + ")");
            holder.rbCourseRating.setRating(Float.parseFloat(coursesCategoryWise.getRating()));
        } else {
            holder.tvCouseRatingPeople.setText("(0)");
            holder.rbCourseRating.setRating(0);
        }

        // In this model a missing seller type is null, not empty. Null hides the badge, which a
        // recycled row shows again. "New Seller" in any letter case is green, and other types are
        // yellow.
        if (coursesCategoryWise.getSellerType() != null) {
            holder.linearSellerType.setVisibility(View.VISIBLE);
            holder.tvBestSeller.setVisibility(View.VISIBLE);
            holder.tvBestSeller.setText(coursesCategoryWise.getSellerType());
            if (coursesCategoryWise.getSellerType().equalsIgnoreCase("New Seller")) {
                holder.linearSellerType.setBackgroundResource(R.color.green);
            } else {
                holder.linearSellerType.setBackgroundResource(R.color.yellow_shade);
            }
        } else {
            holder.linearSellerType.setVisibility(View.GONE);
            holder.tvBestSeller.setVisibility(View.GONE);
        }
        // The price is the R.string.Rs resource text joined directly to getTotalPrice.
        holder.tvCourseAmount.setText(mContext.getString(R.string.Rs) + coursesCategoryWise.getTotalPrice());
        // The image is loaded once from the network-or-cache default, with no placeholder. On
        // failure no_image_found is shown.
        Picasso.get().load("https://courses.example/public/files/courses/full/" + coursesCategoryWise.getImage())
                .error(R.drawable.no_image_found)
                .into(holder.ivCouseImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The details screen takes the sample video under "video", while the lecture
                // screen reads "course_video".
                mContext.startActivity(new Intent(mContext, CourseDetailsActivity.class)
                        .putExtra("course_id", coursesCategoryWise.getId())
                        .putExtra("video", coursesCategoryWise.getSampleVideo()));
            }
        });

    }

    /**
     * The id equals the position, so it identifies a slot in the list rather than a particular
     * course.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type. Because RecyclerView reuses a holder only for the same
     * type, rows at different positions never share holders, even though onCreateViewHolder
     * ignores viewType and inflates the same layout each time.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return coursesCategoryWiseList.size();
    }

    /**
     * Caches the row views. In this layout the image view id is ivCouseImage.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCouseImage;
        TextView tvCourseTitle, tvCourseShortDesc, tvCouseRatingPeople, tvCourseAmount, tvBestSeller;
        AppCompatRatingBar rbCourseRating;
        LinearLayout linearSellerType;

        public ViewHolder(View itemView) {
            super(itemView);
            rbCourseRating = itemView.findViewById(R.id.rbCourseRating);
            ivCouseImage = itemView.findViewById(R.id.ivCouseImage);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            tvCourseShortDesc = itemView.findViewById(R.id.tvCourseShortDesc);
            tvCouseRatingPeople = itemView.findViewById(R.id.tvCouseRatingPeople);
            tvCourseAmount = itemView.findViewById(R.id.tvCourseAmount);
            tvBestSeller = itemView.findViewById(R.id.tvBestSeller);
            linearSellerType = itemView.findViewById(R.id.linearSellerType);
        }
    }

}
