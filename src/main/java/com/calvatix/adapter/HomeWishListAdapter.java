/*
 * Fills a RecyclerView with wish-list course cards. Each bind copies one HomeWishList entry's
 * title, seller, rating, seller-type badge and price into a cached row, then loads the cover image
 * and makes the row open CourseDetailsActivity. The list and Context come from the constructor and
 * are read on every bind, so the list must not change size unless the adapter is notified. The
 * image load tries Picasso's caches first and falls back to a normal load from inside the first
 * request's error callback.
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
import com.calvatix.model.HomeWishList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeWishListAdapter extends RecyclerView.Adapter<HomeWishListAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied; getItemCount and onBindViewHolder both index into it.
     */
    private List<HomeWishList> homeWishLists;
    /**
     * Used for the currency string and to start the details screen.
     */
    private Context mContext;

    public HomeWishListAdapter(List<HomeWishList> homeWishLists, Context context) {
        this.mContext = context;
        this.homeWishLists = homeWishLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView still attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_feature_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Final so the click listener below reads this row's entry after bind returns.
        final HomeWishList list = homeWishLists.get(position);
        holder.tvCourseTitle.setText(list.getWishcourseTitle());
        holder.tvCourseShortDesc.setText(list.getSellerName());
        if (list.getRating() != null) {
            // A present rating shows the total count in brackets and the average as stars, e.g.
            // total 12 and rating "4.5" give "(12)" and four and a half stars; rating text that is
            // not a number makes parseFloat throw NumberFormatException.
            holder.tvCouseRatingPeople.setText("(" + list.getTotalRating() + ")");
            holder.rbCourseRating.setRating(Float.parseFloat(list.getRating()));
        } else {
            // Reset both views so a recycled row does not keep the previous entry's rating.
            holder.tvCouseRatingPeople.setText("(0)");
            holder.rbCourseRating.setRating(0);
        }

        // "New Seller", in any letter case, gets a green badge, and any other non-null seller type
        // gets yellow. A null type hides both the badge and its label, which a recycled row shows
        // again for a non-null type.
        if (list.getSellerType() != null) {
            holder.linearSellerType.setVisibility(View.VISIBLE);
            holder.tvBestSeller.setVisibility(View.VISIBLE);
            holder.tvBestSeller.setText(list.getSellerType());
           if(list.getSellerType().equalsIgnoreCase("New Seller")){
               holder.linearSellerType.setBackgroundResource(R.color.green);
           }else{
               holder.linearSellerType.setBackgroundResource(R.color.yellow_shade);
           }

        } else {
            holder.linearSellerType.setVisibility(View.GONE);
            holder.tvBestSeller.setVisibility(View.GONE);
        }
        // The currency string from resources is put straight in front of the price, with no space
        // between.
        holder.tvCourseAmount.setText(mContext.getString(R.string.Rs) + list.getWishcoursePrice());
        // The image file name is appended to a fixed base path; a null name becomes the text
        // "null" at the end of the URL.
        String url = "https://courses.example/public/files/courses/full/" + list.getWishcourseImage();
        // With NetworkPolicy.OFFLINE, Picasso serves the image only from its caches, so a cache
        // miss reaches onError below instead of downloading.
        Picasso.get().load(url).placeholder(R.drawable.no_image_found).error(R.drawable.no_image_found).networkPolicy(NetworkPolicy.OFFLINE).into(holder.ivCouseImage, new Callback() {
            @Override
            public void onSuccess() {
            }

            // On a cache miss the same URL is requested again without the offline policy. The
            // placeholder stays until that load ends, and the error drawable shows if it fails
            // too.
            @Override
            public void onError(Exception e) {
                //Try again online if cache failed
                Picasso.get()
                        .load(url)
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
        // Set again on every bind so a recycled row opens the course of its current entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, CourseDetailsActivity.class)
                        .putExtra("course_id",list.getId())
                        .putExtra("video",list.getWishcourseSampleVideo()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return homeWishLists.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every position its own view type. RecyclerView then reuses
        // a holder only for the same position, and onCreateViewHolder runs for each new position.
        return position;
    }

    /**
     * Finds the row's views once per inflation so that binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCouseImage;
        TextView tvCourseTitle, tvCourseShortDesc, tvCouseRatingPeople, tvCourseAmount,tvBestSeller;
        AppCompatRatingBar rbCourseRating;
        LinearLayout linearSellerType;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCouseImage = (ImageView) itemView.findViewById(R.id.ivCouseImage);
            tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
            tvCourseShortDesc = (TextView) itemView.findViewById(R.id.tvCourseShortDesc);
            rbCourseRating = (AppCompatRatingBar) itemView.findViewById(R.id.rbCourseRating);
            tvCouseRatingPeople = (TextView) itemView.findViewById(R.id.tvCouseRatingPeople);
            tvCourseAmount = (TextView) itemView.findViewById(R.id.tvCourseAmount);
            tvBestSeller = (TextView) itemView.findViewById(R.id.tvBestSeller);
            linearSellerType = (LinearLayout) itemView.findViewById(R.id.linearSellerType);


        }
    }

}
