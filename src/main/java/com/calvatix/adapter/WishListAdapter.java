/*
 * Renders wishlist courses as rows showing title, category, rating, price and cover image, and
 * opens CourseDetailsActivity when a row is tapped. Tapping a row's close icon removes the item
 * from the backing list at once and also sends a POST removal request through VolleyService. Each
 * removal first rebuilds resultCallback and then creates a new VolleyService holding it, so these
 * two steps must stay in that order. The callback only reports failures; it never puts the row
 * back. Images are loaded from Picasso's cache first and fetched from the network only if the
 * cache misses.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.calvatix.R;
import com.calvatix.activity.CourseDetailsActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.model.WishList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The list is shared with the caller and changed in place when an item is removed.
     */
    private List<WishList> wishLists;
    VolleyService mVolleyService;
    /**
     * Replaced on every removal by initCallRemoveWishlist and read by the VolleyService created
     * right after.
     */
    private IResult resultCallback;

    public WishListAdapter(List<WishList> wishLists, Context mContext) {
        this.mContext = mContext;
        this.wishLists = wishLists;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_wishlist_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final WishList list = wishLists.get(position);

        holder.tvCourseTitle.setText(list.getTitle());
        holder.tvCourseShortDesc.setText(list.getCategory());

        // A null rating shows "(0)" and empty stars. Otherwise the rating string is parsed as a
        // float, so "4.5" gives four and a half stars, and a total of 12 shows "(12)".
        if (list.getRating() != null){
            holder.tvCouseRatingPeople.setText("("+list.getTotalRating()+")");
            holder.rbCourseRating.setRating(Float.parseFloat(list.getRating()));
        } else{
            holder.tvCouseRatingPeople.setText("(0)");
            holder.rbCourseRating.setRating(0);
        }
        // The string resource Rs is prefixed to the total price.
        holder.tvCourseAmount.setText(mContext.getString(R.string.Rs)+list.getTotalPrice());

        // Try the offline cache first, then fall back to the network
        Picasso.get()
                .load("https://courses.example/public/files/courses/full/" + list.getImage())
                .placeholder(R.drawable.no_image_found)
                .error(R.drawable.no_image_found)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.ivCourseImage, new Callback() {
                    // A cache hit needs no further work.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // On a cache miss, the same image is loaded again with the default network
                        // policy and the same placeholder and error drawables.
                        Picasso.get()
                                .load("https://courses.example/public/files/courses/full/" + list.getImage())
                                .placeholder(R.drawable.no_image_found)
                                .error(R.drawable.no_image_found)
                                .into(holder.ivCourseImage, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    // If the network load also fails, Picasso leaves the error
                                    // drawable in place.
                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                    }
                });

        holder.ivImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The server request is sent first, then the row is dropped locally without
                    // waiting for the response.
                    removeWishlist(list.getId(), Preference.getInstance(mContext).getString("user_id"));
                    // This uses the position captured at bind time. notifyDataSetChanged rebinds
                    // every row, so the remaining rows get listeners with their new positions.
                    wishLists.remove(position);
                    notifyDataSetChanged();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the course id and its sample video as extras for the details screen.
                mContext.startActivity(new Intent(mContext, CourseDetailsActivity.class).putExtra("course_id",list.getId()).putExtra("video",list.getSampleVideo()));
            }
        });
    }

    //API REMOVE FAVOURITE
    private void removeWishlist(Integer courseId, String userId) {
        // Must run before the VolleyService constructor, because the service is handed the
        // callback field as it stands at that moment.
        initCallRemoveWishlist();
        mVolleyService = new VolleyService(resultCallback, mContext);
        // Sends the form params with the static token held by HomeActivity.
        mVolleyService.postStringRequest(mContext,"POST", "https://courses.example/api/users/removewishlist", getParamsRemoveWishList(courseId,userId), HomeActivity.TOKEN);
    }

    /**
     * Wraps the ids in one JSON object sent as the single form field "data". For example, user "7"
     * and course 3 become a data value whose JSON has user_id "7" and course_id 3.
     */
    private Map<String, String> getParamsRemoveWishList(Integer courseId, String userId) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", userId);
            jsonData.put("course_id", courseId);

        } catch (JSONException e) {
            // On failure, the params still carry whatever fields were added before the exception.
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("data", jsonData.toString());

        return params;
    }

    private void initCallRemoveWishlist() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String tag, String response) {
                // The response must be JSON with a response_status field. Any status other than
                // "success", compared case-insensitively, shows the failed_to_remove dialog. An
                // unparsable response only prints a stack trace.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    Log.d("getRemoveRes","fdf"+response);
                    if (!status.equalsIgnoreCase("success")){
                        Utils.dialog(mContext,mContext.getString(R.string.failed_to_remove));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String tag, VolleyError error) {
                // Network failures are passed to Utils.getErrors as the error's string form.
                Utils.getErrors(mContext, error.toString());
            }
        };
    }

    @Override
    public int getItemCount() {
        return wishLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        AppCompatRatingBar rbCourseRating;
        ImageView ivCourseImage,ivImageClose;
        LinearLayout linearSellerType;
        TextView tvCourseTitle, tvCouseRatingPeople, tvCourseAmount,tvCourseShortDesc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            rbCourseRating = (AppCompatRatingBar)itemView.findViewById(R.id.rbCourseRating);
            ivCourseImage = (ImageView) itemView.findViewById(R.id.ivCourseImage);
            ivImageClose = (ImageView) itemView.findViewById(R.id.ivImageClose);
            // The close icon is made visible and the seller-type section hidden, so every wishlist
            // row offers the remove control.
            ivImageClose.setVisibility(View.VISIBLE);
            tvCourseTitle = (TextView)itemView.findViewById(R.id.tvCourseTitle);
            tvCourseShortDesc = (TextView)itemView.findViewById(R.id.tvCourseShortDesc);
            tvCouseRatingPeople = (TextView)itemView.findViewById(R.id.tvCouseRatingPeople);
            tvCourseAmount = (TextView)itemView.findViewById(R.id.tvCourseAmount);
            linearSellerType = (LinearLayout) itemView.findViewById(R.id.linearSellerType);
            linearSellerType.setVisibility(View.GONE);
        }

    }
}
