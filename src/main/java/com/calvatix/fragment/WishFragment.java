/*
 * Shows the signed-in user's wishlist inside HomeActivity, together with a cart badge and a
 * dismissible preview card for the last stored lecture video. When the view is built and
 * HomeActivity.TOKEN is non-empty, a GET goes through VolleyService. Its result comes back to an
 * IResult callback, which parses response_data into WishList objects, fills the RecyclerView and
 * toggles the empty-state text. The badge and the preview card read Preference keys such as
 * cart_count and course_id, and the badge is read again on every resume. onAttach must run before
 * onCreateView, because the host activity is the Context for every later call.
 */
package com.calvatix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.WelcomeActivity;
import com.calvatix.adapter.WishListAdapter;
import com.calvatix.model.WishList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.IOnBackPressed;
import com.calvatix.utility.OnSwipeTouchListener;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "WishFragment";
    Context context;
    RecyclerView rvWishList;
    TextView tvNoData;
    HomeActivity homeActivity;
    Toolbar toolbar;
    private Gson gson = new Gson();
    TextView toolbar_badge_text;
    /**
     * Cleared before each fetch and only appended to by the success callback, then handed to a new
     * adapter.
     */
    ArrayList<WishList> wishListArray = new ArrayList<>();
    WishListAdapter wishListAdapter;
    VolleyService mVolleyService;
    private IResult resultCallback;
    int cartCount = 0;

    /**
     * The arguments bundle stays empty, since all input comes from HomeActivity.TOKEN and
     * Preference.
     */
    public static Fragment newInstance() {
        WishFragment wishFragment = new WishFragment();
        Bundle bundle = new Bundle();
        wishFragment.setArguments(bundle);
        return wishFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is hosted by any other activity; this
        // reference later serves as the context and owns the action bar.
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);

        // This depends on onAttach having run, since every Preference lookup below uses this
        // context.
        context = homeActivity;

        toolbar_badge_text = view.findViewById(R.id.toolbar_badge_text);
        // The badge shows whatever string was last stored under cart_count; nothing is recomputed
        // here.
        toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));

        toolbar = view.findViewById(R.id.toolbarHome);
        setupToolbar();

        rvWishList = view.findViewById(R.id.rvWishList);
        tvNoData = view.findViewById(R.id.tvNoData);


        // Logs only whether a token exists, never the token itself.
        Log.d(TAG, "getTokenRes - " + (HomeActivity.TOKEN.equals("") ? "empty" : "set"));


        // Without a token no request is sent and the empty-state message is shown straight away.
        if(HomeActivity.TOKEN.equals("")){

            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText(R.string.no_courses_wishlist);
        }
        else{

            getWishList();
        }

        view.findViewById(R.id.rlCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Signed-in users open the cart, and anyone else is sent to the welcome screen.
                if(!HomeActivity.TOKEN.equals(""))
                    startActivity(new Intent(context, CartListActivity.class));
                else
                    startActivity(new Intent(context, WelcomeActivity.class));
            }
        });

        getSetupPreview(view);

        return view;
    }

    /**
     * The card is shown only when course_id, course_img, video_title and video_desc are all
     * non-empty, but the play and swipe listeners are attached either way. For example, with
     * course_id "12" stored, tapping play opens CourseLecturesActivity2 with the integer extra 12
     * and the stored lecture_video.
     */
    private void getSetupPreview(View view) {

        LinearLayout layoutVideoPreview = view.findViewById(R.id.layoutVideoPreview);
        ImageView ivPlayVideo = view.findViewById(R.id.ivPlayVideo);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        ImageView ivCourseImage = view.findViewById(R.id.ivCourseImage);
        TextView tvShortDesc = view.findViewById(R.id.tvShortDesc);

        final String stringCourseID = Preference.getInstance(context).getString("course_id");
        String courseImage = Preference.getInstance(context).getString("course_img");
        String videoTitle = Preference.getInstance(context).getString("video_title");
        String videoDesc = Preference.getInstance(context).getString("video_desc");
        final String stringLectureVideo = Preference.getInstance(context).getString("lecture_video");

        if (!stringCourseID.equals("") && !courseImage.equals("") && !videoTitle.equals("") && !videoDesc.equals("")) {

            layoutVideoPreview.setVisibility(View.VISIBLE);

            // The stored file name is appended to a fixed base path, and a failed load shows
            // no_image_found.
            Picasso.get()
                    .load("https://courses.example/public/files/courses/full/" + courseImage)
                    .error(R.drawable.no_image_found)
                    .into(ivCourseImage);
            tvTitle.setText(videoTitle);
            tvShortDesc.setText(videoDesc);

        }

        ivPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CourseLecturesActivity2.class)
                        .putExtra("course_id", Integer.parseInt(stringCourseID))
                        .putExtra("course_video", stringLectureVideo));
            }
        });

        // A swipe in either direction hides the card and blanks course_id, so the four-key check
        // fails the next time the view is built; the other preview keys stay stored.
        layoutVideoPreview.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(context).putString("course_id", "");
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(context).putString("course_id", "");
            }
        });
    }

    /**
     * The callback must exist before VolleyService is built with it, and a new service is made for
     * each fetch.
     */
    private void getWishList() {

        initCallbackGetWishListData();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.getStringRequest(context, "GET", "https://courses.example/api/users/Wishlist", getParamsWishList(), HomeActivity.TOKEN);
    }

    private void setupToolbar() {
        toolbar.setTitle("Wishlist");

        homeActivity.setSupportActionBar(toolbar);

    }


    /**
     * The map is empty, so the request carries no parameters apart from the token passed
     * separately.
     */
    private Map<String, String> getParamsWishList() {

        Map<String, String> params = new HashMap<>();

        return params;
    }

    private void initCallbackGetWishListData() {

        // Clearing first stops a repeated fetch from duplicating rows, since the callback only
        // appends.
        if (wishListArray != null) {
            wishListArray.clear();
        }

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestId, String responseStr) {

                try {
                    JSONObject response = new JSONObject(responseStr);
                    String responseStatus = response.getString("response_status");
                    String responseMsg = response.getString("response_msg");

                    if (responseStatus.equalsIgnoreCase("success")) {

                        // Each element is turned back into JSON text and mapped onto WishList by
                        // Gson.
                        JSONArray jsonArray = response.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            WishList wishList = gson.fromJson(jsonObject.toString(), WishList.class);
                            wishListArray.add(wishList);
                        }

                        // Every successful response attaches a new adapter and layout manager
                        // instead of updating the existing ones.
                        wishListAdapter = new WishListAdapter(wishListArray,context);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        rvWishList.setLayoutManager(layoutManager);
                        rvWishList.setAdapter(wishListAdapter);

                        // A success response with an empty response_data array still shows the
                        // no-courses message.
                        if (wishListArray.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.no_courses_wishlist);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                        }
                    }
                    else{
                        // Any status other than success shows the server's response_msg and leaves
                        // the list unchanged.
                        Utils.dialog(context,responseMsg);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only printed, and the screen keeps its
                    // previous state.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestId, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    public void callWishlistMethod() {

    }


    @Override
    public boolean onBackPressed() {

        // Returns true so the host treats the press as handled after popping the top entry.
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }



    @Override
    public void onResume() {
        super.onResume();

        // Reads cart_count again, so changes made while another screen was on top show on return.
        toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));
    }
}
