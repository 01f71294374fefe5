/*
 * Shows courses saved for later as cart-style rows. Remove and Move to Cart each post the course
 * id and the stored user id to a server endpoint, then drop the row at once without waiting for
 * the reply. Each request first puts a fresh IResult in resultCallback and then builds a new
 * VolleyService around it, so the callback must be set before the service is made. A successful
 * move closes and restarts CartListActivity, which needs the adapter's Context to be that
 * activity. Failed replies show a dialog, and transport errors go to Utils.getErrors.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.calvatix.R;
import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.CourseDetailsActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.model.CartList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedForLaterListAdapter extends RecyclerView.Adapter<SavedForLaterListAdapter.ViewHolder> {
    /**
     * Kept by reference; the click handlers remove entries from it directly.
     */
    private List<CartList> CartLists;
    private Context mContext;
    /**
     * Each init method replaces this just before a request, and the VolleyService built next takes
     * whichever callback is current.
     */
    private IResult resultCallback = null;
    /**
     * A new service is created for every request, not reused.
     */
    VolleyService mVolleyService;

    public SavedForLaterListAdapter(List<CartList> cartLists, Context context) {
        this.mContext = context;
        CartLists = cartLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_cart_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Final so all three listeners below act on this row's entry.
        final CartList list = CartLists.get(position);
        holder.tvCourseTitle.setText(list.getTitle());
        holder.tvCourseShortDesc.setText(list.getCategory());
        // Currency string from resources followed directly by the total price.
        holder.tvCourseAmount.setText(mContext.getString(R.string.Rs) + list.getTotalPrice());
        String url = "https://courses.example/public/files/courses/full/" + list.getImage();
        Picasso.get().load(url).error(R.drawable.no_image_found).into(holder.ivCourseImage);
        holder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only queued here, and the row is dropped straight after, before
                // any reply; the callback can only report failure with a dialog.
                removeSavedforLaterlist(list.getId(), Preference.getInstance(mContext).getString("user_id"));
                CartLists.remove(position);
                // A full refresh rebinds every row, so each listener picks up the shifted
                // positions after the removal.
                notifyDataSetChanged();
            }
        });

        holder.tvMoveToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as Remove, but on success the callback restarts the cart screen.
                moveToCartList(list.getId(), Preference.getInstance(mContext).getString("user_id"));
                CartLists.remove(position);
                notifyDataSetChanged();
            }
        });
        // Taps elsewhere on the row open the course details with its id and sample video.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, CourseDetailsActivity.class)
                        .putExtra("course_id", list.getId())
                        .putExtra("video", list.getSampleVideo()));
            }
        });
    }

    /**
     * The order matters: the callback is built first, then the service that receives it.
     */
    private void removeSavedforLaterlist(Integer id, String userId) {
        initCallRemoveCartlist();
        mVolleyService = new VolleyService(resultCallback, mContext);
        // Sent with the token read from HomeActivity's static field.
        mVolleyService.postStringRequest(mContext, "POST", "https://courses.example/api/users/removeFrom_cart", getParamsRemoveSavedForLater(id, userId), HomeActivity.TOKEN);

    }

    private void moveToCartList(Integer id, String userId) {
        initCallMoveToCart();
        mVolleyService = new VolleyService(resultCallback, mContext);
        mVolleyService.postStringRequest(mContext, "POST", "https://courses.example/api/users/latercourse_addcart", getParamsCart(id, userId), HomeActivity.TOKEN);
    }


    /**
     * Wraps both ids as JSON in one form field named "data", e.g. user "7" and course 12 give
     * {"user_id":"7","course_id":12}; the user id is quoted because Preference returns it as a
     * String. A null value leaves its key out.
     */
    private Map<String, String> getParamsRemoveSavedForLater(Integer id, String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("course_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", jsonObject.toString());
        return params;
    }

    /**
     * Builds the same "data" payload, here for the move-to-cart endpoint.
     */
    private Map<String, String> getParamsCart(Integer id, String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("course_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", jsonObject.toString());
        return params;
    }

    private void initCallRemoveCartlist() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a response_status of "success", in any letter case, counts as success.
                    // A reply without that key throws JSONException, which is only logged.
                    if (jsonObject.getString("response_status").equalsIgnoreCase("success")) {

                    } else {
                        // Any other status shows the failed_to_remove message in a dialog.
                        Utils.dialog(mContext, mContext.getString(R.string.failed_to_remove));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network or server errors are passed on as the error's text.
                Utils.getErrors(mContext, error.toString());
            }
        };
    }

    private void initCallMoveToCart() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Same success test as the remove callback.
                    if (jsonObject.getString("response_status").equalsIgnoreCase("success")) {

                        ((CartListActivity)mContext).finish();
                        Intent intent = new Intent(mContext, CartListActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        Utils.dialog(mContext, mContext.getString(R.string.failed_to_remove));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network or server errors are passed on as the error's text.
                Utils.getErrors(mContext, error.toString());
            }
        };
    }

    private void initCallSavedForLaterlist() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("response_status").equalsIgnoreCase("success")) {

                        ((CartListActivity)mContext).finish();
                        Intent intent = new Intent(mContext, CartListActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        Utils.dialog(mContext, mContext.getString(R.string.failed_to_remove));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(mContext, error.toString());
            }
        };
    }

    @Override
    public int getItemCount() {
        return CartLists.size();
    }

    /**
     * Reuses the cart row layout and adapts it once per inflation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCourseImage;
        TextView tvCourseTitle, tvCourseShortDesc, tvCourseAmount, tvRemove, tvSaveForLater, tvMoveToWishlist, tvMoveToCart;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCourseImage = (ImageView) itemView.findViewById(R.id.ivCourseImage);
            tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
            tvCourseShortDesc = (TextView) itemView.findViewById(R.id.tvCourseShortDesc);
            tvCourseAmount = (TextView) itemView.findViewById(R.id.tvCourseAmount);
            tvRemove = (TextView) itemView.findViewById(R.id.tvRemove);
            tvSaveForLater = (TextView) itemView.findViewById(R.id.tvSaveForLater);
            tvMoveToWishlist = (TextView) itemView.findViewById(R.id.tvMoveToWishlist);
            tvMoveToCart = (TextView) itemView.findViewById(R.id.tvMoveToCart);
            // Only Move to Cart stays visible; the wishlist and save-for-later actions of the
            // shared layout are hidden.
            tvMoveToCart.setVisibility(View.VISIBLE);
            tvMoveToWishlist.setVisibility(View.GONE);
            tvSaveForLater.setVisibility(View.GONE);

        }
    }
}
