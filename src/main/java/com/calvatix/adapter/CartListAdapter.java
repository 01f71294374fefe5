/*
 * Shows the user's cart as rows of course image, title, category and price, and lets each row be
 * removed, moved to the wishlist or saved for later, or opened in CourseDetailsActivity. Each of
 * the three list actions follows the same path: read the user id from Preference, post a JSON
 * "data" parameter through VolleyService with HomeActivity.TOKEN, drop the row from the local list
 * at once, and ask the hosting CartListActivity to recompute its totals. The resultCallback field
 * is shared by all three requests, so each initCall method must run before the VolleyService that
 * receives the callback is built. On a "success" server status the callback finishes the host and
 * starts a new CartListActivity, which rebuilds the cart screen.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.ViewHolder>{
    /**
     * The constructor stores the caller's list reference rather than a copy, so the removals made
     * by the row actions also change the caller's list.
     */
    private List<CartList> CartLists;
    private Context mContext;
    VolleyService mVolleyService;
    /**
     * Replaced by initCallRemoveCartlist, initCallMoveToWishlist or initCallSavedForLaterlist just
     * before each request; a VolleyService keeps whichever callback this field held when it was
     * constructed.
     */
    private IResult resultCallback;

    public CartListAdapter(List<CartList> cartLists, Context context){
        mContext = context;
        CartLists = cartLists;
    }

    @Override
    public CartListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_cart_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }
    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(CartListAdapter.ViewHolder holder, int position) {
        final CartList list = CartLists.get(position);
        // The position at bind time, captured for the click listeners below, which use it as the
        // index of the row to drop from CartLists.
        final int pos = position;
        holder.tvCourseTitle.setText(list.getTitle());
        holder.tvCourseShortDesc.setText(list.getCategory());
        // The R.string.Rs resource is joined directly to getTotalPrice() with no separator between
        // them.
        holder.tvCourseAmount.setText(mContext.getString(R.string.Rs)+list.getTotalPrice());
        // The image URL is a fixed base path followed by the item's image file name; if the load
        // fails, Picasso shows no_image_found in its place.
        Picasso.get().load("https://courses.example/public/files/courses/full/"+list.getImage())
                .error(R.drawable.no_image_found)
                .into(holder.ivCourseImage);

        holder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id is read from Preference on every tap under the key "user_id" rather
                // than once at bind time.
                String userId = Preference.getInstance(mContext).getString("user_id");
                // The request is only queued here; the local removal and refresh below run at
                // once, without waiting for the server's reply.
                removeCartlist(list.getCourseId(),userId);
                CartLists.remove(pos);
                // Rebinding every row gives the remaining rows their new positions, so their
                // listeners capture updated pos values.
                notifyDataSetChanged();
                // Totals are recomputed only when the adapter is hosted by CartListActivity; any
                // NullPointerException thrown while recomputing is caught and ignored.
                try {
                    if(mContext instanceof CartListActivity){
                        ((CartListActivity)mContext).getSumofAllitems();
                    }
                }catch (NullPointerException e){
                }
            }
        });

        holder.tvMoveToWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = Preference.getInstance(mContext).getString("user_id");
                // Same steps as the remove action, but the request is sent to the wishlist
                // endpoint.
                moveToWishList(list.getCourseId(),userId);
                CartLists.remove(pos);
                notifyDataSetChanged();
                try {
                    if(mContext instanceof CartListActivity){
                        ((CartListActivity)mContext).getSumofAllitems();
                    }
                }catch (NullPointerException e){
                }
            }
        });

        holder.tvSaveForLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = Preference.getInstance(mContext).getString("user_id");
                // Same steps as the remove action, but the request is sent to the save-for-later
                // endpoint.
                moveToSavedForLaterList(list.getCourseId(),userId);
                CartLists.remove(pos);
                notifyDataSetChanged();
                try {
                    if(mContext instanceof CartListActivity){
                        ((CartListActivity)mContext).getSumofAllitems();
                    }
                }catch (NullPointerException e){
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The course id and the sample video are passed as extras under "course_id" and
                // "video".
                mContext.startActivity(new Intent(mContext, CourseDetailsActivity.class).putExtra("course_id",list.getCourseId()).putExtra("video",list.getSampleVideo()));
            }
        });
    }

    /**
     * The callback must be set before the VolleyService is created, because the service is built
     * with the current value of resultCallback.
     */
    private void removeCartlist(Integer courseId, String userId) {
        initCallRemoveCartlist();
        mVolleyService = new VolleyService(resultCallback,mContext);
        mVolleyService.postStringRequest(mContext,"POST","https://courses.example/api/users/removeFrom_cart", getParamsRemoveCartList(courseId, userId), HomeActivity.TOKEN);
    }

    private void moveToWishList(Integer courseId, String userId) {
        initCallMoveToWishlist();
        mVolleyService = new VolleyService(resultCallback,mContext);
        mVolleyService.postStringRequest(mContext,"POST","https://courses.example/api/users/cartTowishlist", getParamsMoveToWishlist(courseId, userId), HomeActivity.TOKEN);
    }

    private void moveToSavedForLaterList(Integer courseId, String userId) {
        initCallSavedForLaterlist();
        mVolleyService = new VolleyService(resultCallback,mContext);
        mVolleyService.postStringRequest(mContext,"POST","https://courses.example/api/users/later_courses", getParamsSavedForLaterlist(courseId, userId), HomeActivity.TOKEN);
    }

    /**
     * Builds a JSON object with user_id, course_id and a fixed Quantity of "1", then sends its
     * text as the single form field "data"; for example, user "42" and course 7 give
     * data={"user_id":"42","course_id":7,"Quantity":"1"}.
     */
    private Map<String, String> getParamsRemoveCartList(Integer courseId, String userId){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id",userId);
            objData.put("course_id",courseId);
            objData.put("Quantity","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap();
        params.put("data",objData.toString());
        Log.d("getCart", "getRemoveCart - "+params.toString());
        return params;
    }

    /**
     * Produces the same payload as getParamsRemoveCartList; only the log label is different.
     */
    private Map<String, String> getParamsMoveToWishlist(Integer courseId, String userId){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id",userId);
            objData.put("course_id",courseId);
            objData.put("Quantity","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap();
        params.put("data",objData.toString());
        Log.d("getCart", "getMoveToWish - "+params.toString());
        return params;
    }

    /**
     * Produces the same payload again; only the log label is different.
     */
    private Map<String, String> getParamsSavedForLaterlist(Integer courseId, String userId){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id",userId);
            objData.put("course_id",courseId);
            objData.put("Quantity","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap();
        params.put("data",objData.toString());
        Log.d("getCart", "getSavedforLAter - "+params.toString());
        return params;
    }

    /**
     * The callback reads "response_status" and compares it to "success" ignoring case; on a match
     * it casts the context to CartListActivity, finishes it and starts a new one so the cart
     * screen is rebuilt. Any other status shows the failed_to_remove dialog. A reply that is not
     * JSON or has no status key throws a JSONException, which is printed, and the user sees
     * nothing.
     */
    private void initCallRemoveCartlist(){
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType,String response) {
                try {
                    JSONObject objResponse = new JSONObject(response);
                    String status = objResponse.getString("response_status");
                    if(status.equalsIgnoreCase("success")) {
                        ((CartListActivity)mContext).finish();
                        Intent intent = new Intent(mContext, CartListActivity.class);
                        mContext.startActivity(intent);
                    }else {
                        Utils.dialog(mContext,mContext.getString(R.string.failed_to_remove));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType,VolleyError error) {
                // Transport and HTTP failures pass the error's text to Utils.getErrors.
                Utils.getErrors(mContext,error.toString());
            }
        };
    }

    /**
     * Handles the reply exactly as the remove callback does, and shows the same failed_to_remove
     * message on failure.
     */
    private void initCallMoveToWishlist(){
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType,String response) {
                try {
                    JSONObject objResponse = new JSONObject(response);
                    String status = objResponse.getString("response_status");
                    if(status.equalsIgnoreCase("success")) {
                        ((CartListActivity)mContext).finish();
                        Intent intent = new Intent(mContext, CartListActivity.class);
                        mContext.startActivity(intent);
                    }else {
                        Utils.dialog(mContext,mContext.getString(R.string.failed_to_remove));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType,VolleyError error) {
                Utils.getErrors(mContext,error.toString());
            }
        };
    }

    /**
     * Handles the reply exactly as the remove callback does, and shows the same failed_to_remove
     * message.
     */
    private void initCallSavedForLaterlist(){
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType,String response) {
                try {
                    JSONObject objResponse = new JSONObject(response);
                    String status = objResponse.getString("response_status");
                    if(status.equalsIgnoreCase("success")) {
                        ((CartListActivity)mContext).finish();
                        Intent intent = new Intent(mContext, CartListActivity.class);
                        mContext.startActivity(intent);
                    }else {
                        Utils.dialog(mContext,mContext.getString(R.string.failed_to_remove));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType,VolleyError error) {
                Utils.getErrors(mContext,error.toString());
            }
        };
    }

    @Override
    public int getItemCount() {
        // The count drops as soon as a row action removes an item, before the server has replied.
        return CartLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCourseImage;
        TextView tvCourseTitle,tvCourseShortDesc,tvCourseAmount,tvRemove,tvSaveForLater,tvMoveToWishlist;
        public ViewHolder(View itemView) {
            super(itemView);
            ivCourseImage = itemView.findViewById(R.id.ivCourseImage);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            tvCourseShortDesc = itemView.findViewById(R.id.tvCourseShortDesc);
            tvCourseAmount = itemView.findViewById(R.id.tvCourseAmount);
            tvRemove = itemView.findViewById(R.id.tvRemove);
            tvSaveForLater = itemView.findViewById(R.id.tvSaveForLater);
            tvMoveToWishlist = itemView.findViewById(R.id.tvMoveToWishlist);
        }
    }

}
