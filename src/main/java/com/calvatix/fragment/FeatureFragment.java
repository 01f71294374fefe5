/*
 * Builds the home screen: it fetches home details and the cart contents with two GET requests,
 * then fills a banner, four horizontal lists and a cart badge from the replies. Each request runs
 * in the same order: clear the lists it fills, store a new IResult in the shared resultCallback
 * field, then build a VolleyService with that callback and send. The cart count travels through
 * the Preference store under "cart_count", which the badge reads when the view is built, when the
 * cart reply arrives and on resume. A preview of the last watched course comes from preferences
 * and can be swiped away.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.activity.CoursesListActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.WelcomeActivity;
import com.calvatix.adapter.HomeCategoryListAdapter;
import com.calvatix.adapter.HomeCoursesListAdapter;
import com.calvatix.adapter.HomeWishListAdapter;
import com.calvatix.model.CartList;
import com.calvatix.model.CategoryList;
import com.calvatix.model.HomeCoursesList;
import com.calvatix.model.HomeWishList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.IOnBackPressed;
import com.calvatix.utility.OnSwipeTouchListener;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses are handled by popping the activity's fragment back stack. The fields hold views
 * found in onCreateView and the lists the network callbacks append to.
 */
public class FeatureFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "FeatureFragment";

    RecyclerView rvFeaturedList, rvCategoryList, rvPopularCourses,rvWishList;
    TextView tvNoDataCategory, tvFeaturedTitle,tvPopularCourses, tvSeeAll, tvCategory, tvNoDataFeature, toolbar_badge_text,tvWishTitle;
    LinearLayout linearCategory;
    HomeActivity homeActivity;
    HomeCategoryListAdapter homeCategoryListAdapter;
    HomeCoursesListAdapter homeCoursesListAdapter;
    HomeWishListAdapter homeWishListAdapter;
    /**
     * Each JSON array element is turned back into its string form and mapped onto a model class by
     * this single instance.
     */
    private Gson gson = new Gson();
    Context context;
    ImageView ivImageBanner;
    ProgressBar progressImage;
    VolleyService mVolleyService;

    /**
     * These lists are cleared before their request is sent and filled in its reply; the adapters
     * built in the reply wrap these same instances.
     */
    ArrayList<CategoryList> categoryLists = new ArrayList<>();
    ArrayList<HomeCoursesList> featuredCoursesList = new ArrayList<>();
    ArrayList<HomeCoursesList> popularCoursesList = new ArrayList<>();
    ArrayList<HomeWishList> homeWishListArrayList = new ArrayList<>();
    ArrayList<CartList> cartLists = new ArrayList<>();
    /**
     * Overwritten by each init method; a VolleyService receives the object this field holds when
     * it is constructed, so the later reassignment in getCartCount does not change the callback
     * the home request already holds.
     */
    private IResult resultCallback;

    Toolbar toolbar;
    int totalCartCount = 0;

    /**
     * Arguments are an empty Bundle; nothing is read from them.
     */
    public static Fragment newInstance() {
        FeatureFragment fragment = new FeatureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a HomeActivity; setupToolbar
        // depends on this field, so attach must happen before onCreateView.
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured, container, false);

        // Every callback and listener below uses this context for preferences, dialogs and
        // intents.
        context = getActivity();

        Log.d(TAG, "getTOken = " + HomeActivity.TOKEN);

        toolbar_badge_text = view.findViewById(R.id.toolbar_badge_text);
        // Shows the count saved by an earlier cart reply until the new request answers.
        toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));


        rvFeaturedList = view.findViewById(R.id.rvFeaturedList);
        rvCategoryList = view.findViewById(R.id.rvCategoryList);
        rvPopularCourses = view.findViewById(R.id.rvPopularCourses);
        rvWishList  =view.findViewById(R.id.rvWishList);
        tvNoDataCategory = view.findViewById(R.id.tvNoDataCategory);
        tvNoDataFeature = view.findViewById(R.id.tvNoDataFeature);
        tvFeaturedTitle = view.findViewById(R.id.tvFeaturedTitle);
        tvSeeAll = view.findViewById(R.id.tvSeeAll);
        tvCategory = view.findViewById(R.id.tvCategory);
        tvPopularCourses=view.findViewById(R.id.tvPopularCourses);
        tvWishTitle=view.findViewById(R.id.tvWishTitle);
        ivImageBanner = view.findViewById(R.id.ivImageBanner);
        progressImage = view.findViewById(R.id.progressImage);
        linearCategory = view.findViewById(R.id.linearCategory);

        toolbar = view.findViewById(R.id.toolbarHome);
        // Makes this fragment's toolbar the activity's action bar, with an empty title.
        setupToolbar();

        view.findViewById(R.id.rlCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token sends the user to the welcome screen instead of the cart.
                if(!HomeActivity.TOKEN.equals("")){
                    startActivity(new Intent(context, CartListActivity.class));
                }else{
                    startActivity(new Intent(context, WelcomeActivity.class));
                }
            }
        });

        view.findViewById(R.id.tvSeeAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen receives "All" as its name extra.
                startActivity(new Intent(context, CoursesListActivity.class).putExtra("name", "All"));
            }
        });

        // Each request builds its own callback before its service, so the two replies are handled
        // separately whichever arrives first.
        getHomeDetails();
        getCartCount();
        getSetupPreview(view);

        return view;
    }

    /**
     * Reads the last watched course from preferences and shows it as a card with a play button.
     */
    private void getSetupPreview(View view) {
        LinearLayout layoutVideoPreview = view.findViewById(R.id.layoutVideoPreview);
        ImageView playButton = view.findViewById(R.id.ivPlayVideo);
        TextView titleView = view.findViewById(R.id.tvTitle);
        ImageView courseImageView = view.findViewById(R.id.ivCourseImage);
        TextView shortDescView = view.findViewById(R.id.tvShortDesc);

        String courseId = Preference.getInstance(context).getString("course_id");
        String courseImg = Preference.getInstance(context).getString("course_img");
        String videoTitle = Preference.getInstance(context).getString("video_title");
        String videoDesc = Preference.getInstance(context).getString("video_desc");
        String lectureVideo = Preference.getInstance(context).getString("lecture_video");

        // The card stays in its layout state unless all four values are non-empty; lecture_video
        // is not part of this check.
        if (!courseId.equals("") && !courseImg.equals("") && !videoTitle.equals("") && !videoDesc.equals("")){
            layoutVideoPreview.setVisibility(View.VISIBLE);
            // The stored image name is appended to the course image path; a failed load shows the
            // no_image_found drawable.
            Picasso.get().load("https://learning-portal.example/public/files/courses/full/" + courseImg)
                    .error(R.drawable.no_image_found)
                    .into(courseImageView);
            titleView.setText(videoTitle);
            shortDescView.setText(videoDesc);
        }

        // The listener is attached even when the card is not made visible.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CourseLecturesActivity2.class).
                        putExtra("course_id", Integer.parseInt(courseId)).putExtra("course_video", lectureVideo));
            }
        });

        // Swiping the preview away hides it and forgets the last watched course
        layoutVideoPreview.setOnTouchListener(new OnSwipeTouchListener(context) {
            // Both swipe directions do the same; clearing course_id alone is enough to keep the
            // card hidden on the next build, because the visibility check needs it non-empty.
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(context).putString("course_id","");
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(context).putString("course_id","");
            }
        });
    }

    /**
     * Clears the title before installing the toolbar so no default title appears.
     */
    private void setupToolbar() {
        toolbar.setTitle("");
        homeActivity.setSupportActionBar(toolbar);
    }


    /**
     * Returns true after popping the back stack.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Requests the banner, categories, featured, top and wish-list data in one call.
     */
    private void getHomeDetails() {
        String url = "https://learning-portal.example/api/users/home_detail";
        Map<String, String> params = getParamsHomeList();
        initCallHomeListData();
        mVolleyService = new VolleyService(resultCallback, context);

        // A null token is sent as an empty string.
        if (HomeActivity.TOKEN != null) {
            mVolleyService.getStringRequest(context, "GET", url, params, HomeActivity.TOKEN);
        } else {
            mVolleyService.getStringRequest(context, "GET", url, params, "");
        }
    }

    /**
     * The request carries no parameters; the map is empty.
     */
    private Map<String, String> getParamsHomeList() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initCallHomeListData() {
        // Clears all four home lists so a repeated call does not append to the previous reply.
        if (categoryLists != null || featuredCoursesList != null) {
            categoryLists.clear();
            featuredCoursesList.clear();
            popularCoursesList.clear();
            homeWishListArrayList.clear();
        }

        // Parses the home reply and builds each section; any JSONException, such as a missing key,
        // stops the rest and is only printed, so sections already built stay on screen.
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(response);
                    Log.d(TAG, "getHomeDetail" + response.toString());

                    String status = responseJson.getString("response_status");
                    String responseMsg = responseJson.getString("response_msg");

                    // Any status other than "success" (case ignored) shows response_msg in a
                    // dialog and leaves the sections hidden.
                    if (status.equalsIgnoreCase("success")) {
                        // The progress bar stays up until one of the banner loads succeeds.
                        progressImage.setVisibility(View.VISIBLE);
                        tvCategory.setVisibility(View.VISIBLE);
                        tvFeaturedTitle.setVisibility(View.VISIBLE);
                        linearCategory.setVisibility(View.VISIBLE);
                        tvSeeAll.setVisibility(View.VISIBLE);

                        // response_data is read as a string and parsed again, which works for a
                        // nested object because getString returns its JSON text.
                        JSONObject responseData = new JSONObject(responseJson.getString("response_data"));

                        JSONObject imageObj = new JSONObject(responseData.getString("Banner"));
                        String imageString = imageObj.getString("name");

                        // Try the cached banner first, fall back to loading it from the network
                        Picasso.get().load("https://learning-portal.example/public/files/banners/" + imageString).placeholder(R.drawable.no_image_found).error(R.drawable.no_image_found)
                                .networkPolicy(NetworkPolicy.OFFLINE).into(ivImageBanner, new Callback() {
                            // Cache hit: the banner is shown and the progress bar hidden.
                            @Override
                            public void onSuccess() {
                                progressImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                // Cache miss or failure: the same image is requested again with
                                // the default network policy.
                                Picasso.get().load("https://learning-portal.example/public/files/banners/" + imageString).placeholder(R.drawable.no_image_found)
                                        .error(R.drawable.no_image_found).into(ivImageBanner, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressImage.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                            }
                        });

                        // Categories are appended in reply order.
                        JSONArray jsonArray = responseData.getJSONArray("category_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategoryList categoryList = gson.fromJson(jsonArray.getJSONObject(i).toString(), CategoryList.class);
                            categoryLists.add(categoryList);
                        }
                        homeCategoryListAdapter = new HomeCategoryListAdapter(categoryLists, getActivity());
                        rvCategoryList.setHasFixedSize(true);
                        // Two rows laid out horizontally, so six categories fill three columns.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
                        rvCategoryList.setLayoutManager(gridLayoutManager);
                        rvCategoryList.setAdapter(homeCategoryListAdapter);
                        rvCategoryList.setItemAnimator(new DefaultItemAnimator());

                        JSONArray courseListJson = responseData.getJSONArray("course_list");
                        for (int i = 0; i < courseListJson.length(); i++) {
                            HomeCoursesList homeCoursesList = gson.fromJson(courseListJson.getJSONObject(i).toString(), HomeCoursesList.class);
                            featuredCoursesList.add(homeCoursesList);
                        }
                        // This field is reused for the top courses below, so after the reply it
                        // refers to the popular-courses adapter.
                        homeCoursesListAdapter = new HomeCoursesListAdapter(featuredCoursesList, getActivity());
                        rvFeaturedList.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                        rvFeaturedList.setLayoutManager(linearLayoutManager);
                        rvFeaturedList.setItemAnimator(new DefaultItemAnimator());
                        rvFeaturedList.setAdapter(homeCoursesListAdapter);

                        JSONArray topCourseListJson = responseData.getJSONArray("Topcourse_list");
                        for (int i = 0; i < topCourseListJson.length(); i++) {
                            // Set inside the loop, so the heading appears only when the array has
                            // at least one element.
                            tvPopularCourses.setVisibility(View.VISIBLE);
                            HomeCoursesList topCourse = gson.fromJson(topCourseListJson.getJSONObject(i).toString(), HomeCoursesList.class);
                            popularCoursesList.add(topCourse);
                        }
                        homeCoursesListAdapter = new HomeCoursesListAdapter(popularCoursesList, getActivity());
                        rvPopularCourses.setHasFixedSize(true);
                        LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                        rvPopularCourses.setLayoutManager(popularLayoutManager);
                        rvPopularCourses.setItemAnimator(new DefaultItemAnimator());
                        rvPopularCourses.setAdapter(homeCoursesListAdapter);

                        // Guests skip the wish list, and its views keep their layout state.
                        if (!HomeActivity.TOKEN.equals("")) {
                            JSONArray wishListJson = responseData.getJSONArray("wish_list");
                            for (int i = 0; i < wishListJson.length(); i++) {
                                HomeWishList homeWishList = gson.fromJson(wishListJson.getJSONObject(i).toString(), HomeWishList.class);
                                homeWishListArrayList.add(homeWishList);
                            }
                            // An empty wish list hides both the list and its heading.
                            if(homeWishListArrayList.size() != 0){
                                rvWishList.setVisibility(View.VISIBLE);
                                tvWishTitle.setVisibility(View.VISIBLE);
                                homeWishListAdapter = new HomeWishListAdapter(homeWishListArrayList, getActivity());
                                rvWishList.setHasFixedSize(true);
                                LinearLayoutManager wishLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                                rvWishList.setLayoutManager(wishLayoutManager);
                                rvWishList.setAdapter(homeWishListAdapter);
                                rvWishList.setItemAnimator(new DefaultItemAnimator());
                            }else{
                                rvWishList.setVisibility(View.GONE);
                                tvWishTitle.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Failure message shown as a dialog.
                        Utils.dialog(context, responseMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // The error's string form is passed to Utils.getErrors.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    private void getCartCount() {
        // Resets the badge to "0" before the request; the callback below then clears the stored
        // count.
        toolbar_badge_text.setText("0");
        String url = "https://learning-portal.example/api/users/cart";
        Map<String, String> params = getParamsCartList();
        initCallbackGetCartListData();
        mVolleyService = new VolleyService(resultCallback, context);
        // The token is passed as it is, with no null check here.
        mVolleyService.getStringRequest(context, "GET", url, params, HomeActivity.TOKEN);
    }

    /**
     * The cart request has no parameters.
     */
    private Map<String, String> getParamsCartList() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * Prepares the cart reply handler; the count is cleared first so a stale value is not shown if
     * the reply is not a success.
     */
    private void initCallbackGetCartListData() {
        if (cartLists != null) {
            cartLists.clear();
        }
        // From here until a successful reply, the badge shows an empty string when it reads this
        // key.
        Preference.getInstance(context).putString("cart_count","");

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                // Shows the stored count, which is still empty at this point unless something
                // wrote it in between.
                toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(response);
                    Log.d("getCount", "fdf" + responseJson);
                    String status = responseJson.getString("response_status");
                    String responseMsg = responseJson.getString("response_msg");

                    if (status.equalsIgnoreCase("success")) {
                        // The count is the number of elements in response_data: a three-item array
                        // stores "3" and shows it on the badge.
                        JSONArray jsonArray = responseJson.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CartList cartList = gson.fromJson(jsonArray.getJSONObject(i).toString(), CartList.class);
                            cartLists.add(cartList);
                        }

                        if (cartLists != null) {
                            // Stored as a string because the badge and onCreateView read it with
                            // getString.
                            totalCartCount = cartLists.size();
                            Preference.getInstance(context).putString("cart_count", "" + totalCartCount);
                            toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));
                        } else {
                            Preference.getInstance(context).putString("cart_count", "0");
                            toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Cart errors are ignored; the badge keeps its last value.
            @Override
            public void notifyError(String requestType, VolleyError error) {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored count so the badge matches the preference each time the fragment
        // resumes.
        toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));
    }
}
