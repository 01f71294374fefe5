/*
 * Shows the courses list for the stored token, with a toolbar that swaps between a title bar and a
 * search bar and a cart badge read from preferences. onCreateView wires the views and either shows
 * a no-courses message when HomeActivity.TOKEN is empty or starts getCoursesList. getCoursesList
 * builds the callback first and then sends the request, and the callback fills
 * coursesListArrayList and attaches a fresh CourseListAdapter. Search text goes through that
 * adapter's filter, so filtering only works once a successful response has created the adapter. A
 * preview card for the last stored lecture is built from preference values and can be dismissed by
 * swiping.
 */
package com.calvatix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.WelcomeActivity;
import com.calvatix.adapter.CourseListAdapter;
import com.calvatix.model.CoursesList;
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

public class CourseFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "CourseFragment";
    /**
     * The two app bar modes are stored in mAppBarState, whose default of 0 already matches
     * STANDARD_APPBAR before the first setAppBarState call.
     */
    private static final int STANDARD_APPBAR=0;
    private static final int SEARCH_APPBAR = 1;
    private RecyclerView rvCourseList;
    CourseListAdapter courseListAdapter;
    TextView tvNoData, tvToolbarTitle;
    AppBarLayout viewContactsBar, searchBar;
    EditText etSearchCourse;
    Context context;
    TextView toolbar_badge_text;
    VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    /**
     * Built once and reused across requests; initCallbackGetCoursesList clears it so that a
     * repeated load does not append the same courses twice.
     */
    ArrayList<CoursesList> coursesListArrayList = new ArrayList<>();
    private int mAppBarState;

    /**
     * Returns a fragment with an empty arguments bundle, so the fragment reads nothing from its
     * arguments.
     */
    public static Fragment newInstance() {
        CourseFragment fragment = new CourseFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses, container, false);
        context=getActivity();
        toolbar_badge_text = view.findViewById(R.id.toolbar_badge_text);
        // The badge shows whatever string is stored under "cart_count" in Preference at the time
        // the view is created; it is not refreshed later in this class.
        toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));
        rvCourseList=view.findViewById(R.id.rvCourseList);
        tvNoData=view.findViewById(R.id.tvNoData);

        etSearchCourse=view.findViewById(R.id.etSearchCourse);
        viewContactsBar=view.findViewById(R.id.viewContactsToolbar);
        searchBar=view.findViewById(R.id.searchToolbar);

        tvToolbarTitle=view.findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(getString(R.string.my_courses));


        searchBar=view.findViewById(R.id.searchToolbar);
        // Must run after searchBar and viewContactsBar are looked up, because setAppBarState
        // changes the visibility of both.
        setAppBarState(STANDARD_APPBAR);
        ImageView ivSearchIcon=view.findViewById(R.id.ivSearchIcon);
        ivSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: clicked searched icon");

                // With no successful load yet, courseListAdapter is still null, and typing then
                // raises an exception that the watcher catches and prints.
                setSearchView();
                etSearchCourse.requestFocus();

                toggleToolBarState();

            }
        });

        ImageView ivBackArrow=view.findViewById(R.id.ivBackArrow);
        ivBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: clicked back arrow.");
                toggleToolBarState();
            }
        });


        view.findViewById(R.id.rlCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty HomeActivity.TOKEN sends the user to WelcomeActivity instead of the
                // cart; any other value opens CartListActivity.
                if (!HomeActivity.TOKEN.equals("")) {
                    Intent intent = new Intent(context, CartListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    startActivity(intent);
                }
            }
        });
        // With an empty token no request is made and the no-courses message is shown directly;
        // otherwise the message stays hidden until the response decides.
        if (HomeActivity.TOKEN.equals("")) {
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText(R.string.no_courses_purchase);
        } else {
            getCoursesList();
        }

        getSetupPreview(view);

        return view;
    }

    /**
     * The preview card is shown only when all four stored strings are non-empty; lecture_video is
     * not part of that check. For example, if course_id is "" after a swipe, the card keeps its
     * layout visibility.
     */
    private void getSetupPreview(View view) {
        LinearLayout layoutVideoPreview=view.findViewById(R.id.layoutVideoPreview);

        ImageView ivPlayVideo=view.findViewById(R.id.ivPlayVideo);
        TextView tvTitle=view.findViewById(R.id.tvTitle);
        ImageView ivCourseImage=view.findViewById(R.id.ivCourseImage);
        TextView tvShortDesc=view.findViewById(R.id.tvShortDesc);

        final String courseId= Preference.getInstance(context).getString("course_id");
        String courseImg= Preference.getInstance(context).getString("course_img");
        String videoTitle= Preference.getInstance(context).getString("video_title");
        String videoDesc= Preference.getInstance(context).getString("video_desc");
        final String lectureVideo= Preference.getInstance(context).getString("lecture_video");

        if (!courseId.equals("") && !courseImg.equals("") && !videoTitle.equals("") && !videoDesc.equals("")) {
            layoutVideoPreview.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load("https://academy.example/public/files/courses/full/" + courseImg)
                    .error(R.drawable.no_image_found)
                    .into(ivCourseImage);

            tvTitle.setText(videoTitle);
            tvShortDesc.setText(videoDesc);
        }

        ivPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Integer.parseInt needs the stored course_id to be a decimal integer string, and
                // it throws NumberFormatException when it is not.
                startActivity(new Intent(context, CourseLecturesActivity2.class)
                .putExtra("course_id", Integer.parseInt(courseId))
                .putExtra("course_video",lectureVideo));
            }
        });

        // A swipe in either direction hides the card and clears course_id. Because of that cleared
        // value, the check in getSetupPreview fails the next time the view is built, so the card
        // is not shown again until course_id is stored anew.
        layoutVideoPreview.setOnTouchListener(new OnSwipeTouchListener(context){
            public void onSwipeRight() {
                super.onSwipeRight();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(CourseFragment.this.context).putString("course_id", "");

            }
            public void onSwipeLeft() {
                super.onSwipeLeft();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(CourseFragment.this.context).putString("course_id", "");

            }
        });
    }

    private void setSearchView() {

        etSearchCourse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Filtering reads from the adapter's own filter over coursesListArrayList; the
                    // list itself is not changed here.
                    courseListAdapter.getFilter().filter(s);
                    courseListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The order matters: initCallbackGetCoursesList must set resultCallback before VolleyService
     * is built with it, or the service would receive the previous callback or null.
     */
    private void getCoursesList() {
        initCallbackGetCoursesList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.getStringRequest(context, "GET", "https://academy.example/api/users/mycourse", getParamsCoursesList(), HomeActivity.TOKEN);
    }

    /**
     * The request carries no extra parameters; the token passed separately to getStringRequest is
     * the only request-specific value.
     */
    private Map<String, String> getParamsCoursesList() {
        HashMap<String, String> map = new HashMap<>();
        return map;
    }


    private void initCallbackGetCoursesList() {
        if (coursesListArrayList != null)
            coursesListArrayList.clear();
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_status = jsonObject.getString("response_status");
                    String response_msg = jsonObject.getString("response_msg");
                    // The match is case-insensitive, so "SUCCESS" and "success" both count. Any
                    // other status shows response_msg in a dialog and leaves the list and adapter
                    // as they were.
                    if (response_status.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        Log.d("getResultCourses", "ddfs" + jsonArray);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject courseJson = jsonArray.getJSONObject(i);
                            // Each array element is turned back into a string and mapped to
                            // CoursesList by Gson. The keys must match that model's fields, and
                            // keys that do not match leave those fields unset.
                            CoursesList coursesList = gson.fromJson(courseJson.toString(), CoursesList.class);
                            coursesListArrayList.add(coursesList);
                        }

                        // A new adapter and layout manager are attached on every successful
                        // response, which replaces whatever adapter the search watcher used
                        // before.
                        courseListAdapter = new CourseListAdapter(coursesListArrayList, getActivity());
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

                        rvCourseList.setLayoutManager(linearLayoutManager);
                        rvCourseList.setAdapter(courseListAdapter);

                        // For example, an empty response_data array leaves the list at size 0, so
                        // the no-courses message is shown in place of a blank list.
                        if (coursesListArrayList.size() != 0) {
                            tvNoData.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.no_courses_purchase);
                        }

                    } else {
                        Utils.dialog(context,response_msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body or a missing response_status or response_msg key ends up
                    // here and is reported through Utils.getErrors rather than crashing.
                    Utils.getErrors(context, e.toString());
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context,error.toString());
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        // popBackStack is asynchronous, and true is returned whether or not there was an entry to
        // pop, so the caller treats the back press as handled every time.
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }
    /**
     * Flips between the two modes; with only two constants, any value other than STANDARD_APPBAR
     * goes back to STANDARD_APPBAR.
     */
    private void toggleToolBarState() {
        Log.d(TAG, "toggleToolBarState: toggling AppBarState.");
        if (mAppBarState == STANDARD_APPBAR) {
            setAppBarState(SEARCH_APPBAR);

        } else {
            setAppBarState(STANDARD_APPBAR);
        }
    }


    private void setAppBarState(int state) {
        Log.d(TAG, "setAppBarState: changing app bar state to: " + state);
        mAppBarState = state;
        if (mAppBarState == STANDARD_APPBAR) {
            searchBar.setVisibility(View.GONE);
            viewContactsBar.setVisibility(View.VISIBLE);
            // During onCreateView, getView() still returns null, so the first call made there
            // throws a NullPointerException at getWindowToken. That exception is caught and
            // logged, and the visibility changes above are already applied.
            View view = getView();
            InputMethodManager imm = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (NullPointerException e) {
                Log.d(TAG, "setAppBarState: NullPointerException: " + e);
            }

        } else if (mAppBarState == SEARCH_APPBAR) {
            viewContactsBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard for the search field, and it stays open until the
            // standard state hides it again.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes it returns to the title bar and hides the keyboard, so a
        // search bar left open does not survive leaving and returning.
        setAppBarState(STANDARD_APPBAR);
    }
}
