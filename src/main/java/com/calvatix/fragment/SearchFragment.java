/*
 * Shows a course search screen with a toolbar that switches between a title bar and a search
 * field, a horizontal grid of top searches, a vertical category list, and an optional preview of a
 * course video stored in preferences. onCreateView wires the views and fires three GET requests in
 * turn. Before each request, a matching init method clears its list and stores a new IResult in
 * resultCallback, which is then handed to a fresh VolleyService. The success handlers parse the
 * response_data array into model lists and attach adapters. Course titles and category names both
 * go into responseSearchList, which backs the autocomplete field.
 */
package com.calvatix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.activity.CoursesListActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.WelcomeActivity;
import com.calvatix.adapter.CategoryListAdapter;
import com.calvatix.adapter.TopSearchesListAdapter;
import com.calvatix.model.CategoryList;
import com.calvatix.model.TopSearchesList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.HideKeyboard;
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

public class SearchFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "SearchFragment";

    TextView toolbar_badge_text, tvToolbarTitle, tvNoData;
    AutoCompleteTextView actvSearchCourse;
    RecyclerView rvCategoryList, rvTopSearches;
    CategoryListAdapter categoryListAdapter;
    TopSearchesListAdapter topSearchesListAdapter;
    /**
     * Replaced by each initCallback method just before a request; the VolleyService built next
     * receives whichever callback is current at that moment.
     */
    private IResult resultCallback = null;
    Context context;
    LinearLayout linearMainSearch;
    private Gson gson = new Gson();
    ArrayList<CategoryList> categoryLists = new ArrayList<>();
    ArrayList<TopSearchesList> topSearchesLists = new ArrayList<>();
    /**
     * Filled by two callbacks: course titles from the course list and category names from the
     * category list. The autocomplete ArrayAdapter is built over this same list object.
     */
    ArrayList<String> responseSearchList = new ArrayList<>();
    int cartCount = 0;

    //vars
    private static final int STANDARD_APPBAR = 0;
    private static final int SEARCH_APPBAR = 1;
    /**
     * Holds STANDARD_APPBAR or SEARCH_APPBAR. Only setAppBarState writes it, and that method also
     * swaps which bar is visible.
     */
    private int mAppBarState;

    //widgets
    AppBarLayout viewContactsBar, searchBar;

    /**
     * Arguments are an empty Bundle, so nothing is read from getArguments in this class.
     */
    public static Fragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reassigned for each of the three requests; only the latest service stays in this field.
     */
    VolleyService mVolleyService;
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        context = getActivity();
        new HideKeyboard().setupUI(v.findViewById(R.id.ll_search_main), getActivity());

        toolbar_badge_text = (TextView) v.findViewById(R.id.toolbar_badge_text);
        // Badge text is shown exactly as stored in preferences; onResume reads it again so it
        // reflects changes made on other screens.
        String cart_count = Preference.getInstance(context).getString("cart_count");
        toolbar_badge_text.setText(cart_count);

        linearMainSearch = (LinearLayout) v.findViewById(R.id.linearMainSearch);
        rvTopSearches = (RecyclerView) v.findViewById(R.id.rvTopSearches);
        rvCategoryList = (RecyclerView) v.findViewById(R.id.rvCategoryList);
        tvNoData = (TextView) v.findViewById(R.id.tvNoData);

        viewContactsBar = v.findViewById(R.id.viewContactsToolbar);
        searchBar = v.findViewById(R.id.searchToolbar);

        tvToolbarTitle = v.findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(R.string.search_courses);
        Log.d(TAG, "onCreateView: started");

        actvSearchCourse = (AutoCompleteTextView) v.findViewById(R.id.actvSearchCourse);
        actvSearchCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this listener runs, the field holds the chosen suggestion's text. It
                // is read before the field is cleared and passed under the same "name" extra that
                // searchTopCoursesList uses.
                String name = actvSearchCourse.getText().toString();
                startActivity(new Intent(context, CoursesListActivity.class)
                        .putExtra("name", name));
                actvSearchCourse.setText("");
            }
        });

        v.findViewById(R.id.rlCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty HomeActivity.TOKEN sends the user to WelcomeActivity instead of the
                // cart.
                if (!HomeActivity.TOKEN.equals("")) {
                    startActivity(new Intent(context, CartListActivity.class));
                } else {
                    startActivity(new Intent(context, WelcomeActivity.class));
                }
            }
        });

        // Order matters for shared state: the course-list init clears responseSearchList after the
        // top-searches call and before the category call. Category names added later by the
        // category callback are then kept alongside the course titles.
        getTopSearchesList();
        getSearchCoursesList();
        getCategoryList();
        getSetupPreview(v);

        searchBar = v.findViewById(R.id.searchToolbar);
        Log.d(TAG, "onCreateView: started");

        // This runs before onCreateView returns, so getView() is still null. The hide-keyboard
        // call in setAppBarState throws and that exception is caught.
        setAppBarState(STANDARD_APPBAR);

        ImageView ivSearchIcon = v.findViewById(R.id.ivSearchIcon);
        ivSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: clicked searched icon");
                // Focus goes to the search field before the toggle, so the keyboard forced open in
                // the search state targets it.
                actvSearchCourse.requestFocus();
                toggleToolBarState();
            }
        });
        ImageView ivBackArrow = v.findViewById(R.id.ivBackArrow);
        ivBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: clicked back arrow.");
                toggleToolBarState();
            }
        });

        return v;
    }

    /**
     * Builds the "continue watching" card from five preference keys. The card becomes visible only
     * when course_id, course_img, video_title and video_desc are all non-empty; lecture_video is
     * not part of that check. The click and swipe listeners are attached in every case, even when
     * the card stays hidden.
     */
    private void getSetupPreview(View v) {
        LinearLayout layoutVideoPreview = v.findViewById(R.id.layoutVideoPreview);
        ImageView ivPlayVideo = v.findViewById(R.id.ivPlayVideo);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        ImageView ivCourseImage = v.findViewById(R.id.ivCourseImage);
        TextView tvShortDesc = v.findViewById(R.id.tvShortDesc);

        String stringCourseID = Preference.getInstance(context).getString("course_id");
        String stringCourseImg = Preference.getInstance(context).getString("course_img");
        String stringVideoTitle = Preference.getInstance(context).getString("video_title");
        String stringVideoDesc = Preference.getInstance(context).getString("video_desc");
        final String stringLectureVideo = Preference.getInstance(context).getString("lecture_video");
        if (!stringCourseID.equals("") &&
                !stringCourseImg.equals("") &&
                !stringVideoTitle.equals("") &&
                !stringVideoDesc.equals("")) {
            layoutVideoPreview.setVisibility(View.VISIBLE);
            // The stored image name is appended to a fixed base path. If loading fails, Picasso
            // shows the no_image_found drawable.
            Picasso.get()
                    .load("https://elearning.example/public/files/courses/full/" + stringCourseImg)
                    .error(R.drawable.no_image_found)
                    .into(ivCourseImage);
            tvTitle.setText(stringVideoTitle);
            tvShortDesc.setText(stringVideoDesc);
        }
        ivPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // course_id is stored as text and converted to an int for CourseLecturesActivity2,
                // alongside the raw lecture video string.
                startActivity(new Intent(context, CourseLecturesActivity2.class)
                        .putExtra("course_id", Integer.parseInt(stringCourseID))
                        .putExtra("course_video", stringLectureVideo));
            }
        });
        // A swipe in either direction hides the card and clears course_id. Because the visibility
        // check requires a non-empty course_id, the card stays hidden on later screens until that
        // key is written again.
        layoutVideoPreview.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(SearchFragment.this.context).putString("course_id", "");
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(SearchFragment.this.context).putString("course_id", "");
            }
        });
    }

    private void getCategoryList() {
        // The callback must be set before the VolleyService is constructed, because the service
        // receives the resultCallback value at construction. Reversing the two lines would pair
        // this request with the previous request's handler.
        initCallbackGetCategoryListData();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.getStringRequest(context, "GET", "https://elearning.example/api/users/categorylist", getParamsCategoryList(), HomeActivity.TOKEN);
    }

    private void getSearchCoursesList() {
        initCallbackGetSearchesCourseList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.getStringRequest(context, "GET", "https://elearning.example/api/users/courselist", getParamsCategoryList(), HomeActivity.TOKEN);
    }

    private void getTopSearchesList() {
        initCallbackGetTopSearchesList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.getStringRequest(context, "GET", "https://elearning.example/api/users/top_languages", getParamsCategoryList(), HomeActivity.TOKEN);
    }

    /**
     * Returns a new empty map, so all three GET requests carry no extra parameters; only the token
     * is sent with them.
     */
    private Map<String, String> getParamsCategoryList() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    private void initCallbackGetCategoryListData() {
        // Clearing here, before the request, keeps a second load from appending duplicates to the
        // list that the adapter receives.
        if (categoryLists != null) {
            categoryLists.clear();
        }
        resultCallback = new IResult() {
            public void notifySuccess(String requestType, String response) {
                // The main layout is shown on any successful HTTP response, before the status is
                // checked. A "failed" status or a JSON error still leaves it visible.
                linearMainSearch.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseStatus = jsonObject.getString("response_status");
                    String responseMsg = jsonObject.getString("response_msg");
                    Log.d(TAG, "getCategoryList -" + response);
                    if (responseStatus.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        // Each array element is read twice: once by Gson into a CategoryList, and
                        // once for its category_name string, which extends the autocomplete
                        // suggestions.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategoryList responseCategoryList = gson.fromJson(jsonArray.getJSONObject(i).toString(), CategoryList.class);
                            categoryLists.add(responseCategoryList);

                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            responseSearchList.add(jsonObject2.getString("category_name"));
                        }
                        // A new adapter and layout manager are created on each success rather than
                        // updating an existing adapter.
                        categoryListAdapter = new CategoryListAdapter(categoryLists, getActivity());
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        rvCategoryList.setLayoutManager(linearLayoutManager);
                        rvCategoryList.setAdapter(categoryListAdapter);
                        // tvNoData is shared with the top-searches callback, so whichever of the
                        // two responses arrives last decides whether it shows and which message it
                        // holds. For example, an empty category list arriving after a non-empty
                        // top-searches list shows the category message.
                        if (categoryLists.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.there_is_no_course_list);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                        }
                    } else {
                        Utils.dialog(context, responseMsg);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Clears only responseSearchList; the adapter created in the success handler wraps this list,
     * so entries added after that point belong to the same list.
     */
    private void initCallbackGetSearchesCourseList() {
        if (responseSearchList != null) {
            responseSearchList.clear();
        }
        resultCallback = new IResult() {
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseStatus = jsonObject.getString("response_status");
                    String responseMsg = jsonObject.getString("response_msg");
                    Log.d(TAG, "getSearchesList -" + response);
                    if (responseStatus.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        // Only the coursetitle field of each element is kept, for example two
                        // courses produce two suggestion strings. A missing key raises
                        // JSONException, and the loop stops at that element.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            responseSearchList.add(jsonObject2.getString("coursetitle"));
                        }
                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, responseSearchList);
                        // Suggestions appear after the first typed character.
                        actvSearchCourse.setThreshold(1);
                        actvSearchCourse.setAdapter(adapter);
                    } else {
                        Utils.dialog(context, responseMsg);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Feeds the top-searches grid; the adapter is given this fragment so it can call back into it,
     * such as through searchTopCoursesList.
     */
    private void initCallbackGetTopSearchesList() {
        if (topSearchesLists != null) {
            topSearchesLists.clear();
        }
        resultCallback = new IResult() {
            public void notifySuccess(String requestType, String response) {
                linearMainSearch.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseStatus = jsonObject.getString("response_status");
                    String responseMsg = jsonObject.getString("response_msg");
                    Log.d(TAG, "getTopSearchesList -" + response);
                    if (responseStatus.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TopSearchesList responseTopSearchesList = gson.fromJson(jsonArray.getJSONObject(i).toString(), TopSearchesList.class);
                            topSearchesLists.add(responseTopSearchesList);
                        }
                        topSearchesListAdapter = new TopSearchesListAdapter(topSearchesLists, getActivity(), SearchFragment.this);
                        rvTopSearches.setHasFixedSize(true);
                        // With 3 spans and horizontal orientation, items fill three rows and the
                        // grid scrolls sideways. For example, 7 items lay out as columns of 3, 3
                        // and 1.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.HORIZONTAL, false);
                        rvTopSearches.setLayoutManager(gridLayoutManager);
                        rvTopSearches.setAdapter(topSearchesListAdapter);
                        rvTopSearches.setItemAnimator(new DefaultItemAnimator());
                        topSearchesListAdapter.notifyDataSetChanged();
                        if (topSearchesLists.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.there_is_no_top_search);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                        }
                    } else {
                        Utils.dialog(context, responseMsg);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Flips between the two states using the stored mAppBarState. Any value other than
     * STANDARD_APPBAR is treated as search and switches back to standard.
     */
    private void toggleToolBarState() {
        Log.d(TAG, "toggleToolBarState: toggling AppBarState.");
        if (mAppBarState == STANDARD_APPBAR) {
            setAppBarState(SEARCH_APPBAR);
        } else {
            setAppBarState(STANDARD_APPBAR);
        }
    }

    /**
     * Standard state shows the title bar and hides the keyboard using the fragment's root view
     * token. Search state shows the search bar and forces the keyboard open. Values other than the
     * two constants only update mAppBarState and change no views.
     */
    private void setAppBarState(int state) {
        Log.d(TAG, "setAppBarState: changing app bar state to: " + state);
        mAppBarState = state;
        if (mAppBarState == STANDARD_APPBAR) {
            searchBar.setVisibility(View.GONE);
            viewContactsBar.setVisibility(View.VISIBLE);

            // Null until onCreateView has returned, so the hide-keyboard call below only succeeds
            // after the view is attached, as in onResume.
            View view = getView();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (NullPointerException e) {
                Log.d(TAG, "setAppBarState: NullPointerException: " + e);
            }
        } else if (mAppBarState == SEARCH_APPBAR) {
            viewContactsBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard even though no explicit show request came from the
            // focused field.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }

    }

    /**
     * Each return to this screen resets the toolbar to the title bar and hides the keyboard, so a
     * search left open does not survive leaving the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAppBarState(STANDARD_APPBAR);

        String cart_count = Preference.getInstance(context).getString("cart_count");
        toolbar_badge_text.setText(cart_count);

    }

    /**
     * Pops the activity's fragment back stack and returns true in every case, whether or not there
     * was an entry to pop.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Opens the same course list screen as choosing an autocomplete suggestion, passing the given
     * name under the "name" extra.
     */
    public void searchTopCoursesList(String name) {
        startActivity(new Intent(context, CoursesListActivity.class).putExtra("name", name));
    }
}
