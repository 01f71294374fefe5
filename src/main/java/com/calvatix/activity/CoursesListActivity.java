/*
 * Shows a searchable course list. On creation it loads every course title as suggestions for the
 * search box. On each resume it reads the intent's "name" extra and loads either the filtered full
 * catalogue ("All") or a keyword search. Picking a suggestion or clearing the search starts a new
 * keyword or catalogue request. Each list request first empties the shared coursesListArrayList,
 * installs a fresh callback in resultCallback and sends its JSON body as one "data" form field
 * with HomeActivity.TOKEN. A success reply refills that list and rebuilds the RecyclerView
 * adapter.
 */
package com.calvatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.adapter.CourseSearchListAdapter;
import com.calvatix.model.CoursesList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesListActivity extends AppCompatActivity {

    private static final String TAG = "CoursesListActivity";
    TextView tvNoData;
    RecyclerView rvCourseList;
    AutoCompleteTextView actvSearchCourse;
    ImageView ivClose, ivBack, ivFilter;
    RelativeLayout rlCart;
    /**
     * Keyword taken from the intent's "name" extra. It stays "" after an "All" launch, and the
     * close button uses that to choose the catalogue request.
     */
    String programName = "";
    CourseSearchListAdapter courseSearchListAdapter;
    ArrayAdapter<String> adapter;
    /**
     * Titles from the courselist reply that back the search box's suggestion adapter. The list is
     * emptied when that request starts.
     */
    ArrayList<String> responseSearchList;
    /**
     * Callback of the latest request. Each request builder replaces it, and the two list callbacks
     * compare themselves with it to drop stale replies.
     */
    private IResult resultCallback;
    private Gson gson;
    /**
     * Backs the RecyclerView adapter. Every list request clears this same object in place instead
     * of replacing it.
     */
    ArrayList<CoursesList> coursesListArrayList;
    VolleyService mVolleyService;
    /**
     * Shared across instances and 0 until assigned, except Price, which starts at FilterActivity's
     * "no price chosen" value 2. Only SortBy, Level, Price and Rating are put into the "All"
     * request body.
     */
    public static int SortBy, Level, Price = 2, Features, Language;
    public static double Rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses_list);
        gson = new Gson();
        coursesListArrayList = new ArrayList<>();
        responseSearchList = new ArrayList<>();
        tvNoData = findViewById(R.id.tvNoData);
        actvSearchCourse = findViewById(R.id.actvSearchCourse);
        rvCourseList = findViewById(R.id.rvCourseList);
        ivClose = findViewById(R.id.ivClose);
        rlCart = findViewById(R.id.rlCart);
        ivBack = findViewById(R.id.ivBackArrow);
        ivFilter = findViewById(R.id.iv_filter);
        // AutoCompleteTextView puts the chosen suggestion into the field before calling this
        // listener, so the text read here is the picked title and becomes the search keyword.
        actvSearchCourse.setOnItemClickListener((parent, view, position, id) -> {
            String selectedProgramName = actvSearchCourse.getText().toString();
            ivClose.setVisibility(View.VISIBLE);
            // The clicked row lives in the dropdown's popup window, so the keyboard is hidden
            // through both that view's window token and the application window token.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            getCourseList(selectedProgramName);
        });
        // Clearing the search goes back to the program name from the intent. After an "All" launch
        // that name is still "", and the filtered catalogue is loaded again.
        ivClose.setOnClickListener(v -> {
            actvSearchCourse.setText("");
            ivClose.setVisibility(View.GONE);
            if (programName.equals("")) getAllCourseList("All");
            else getCourseList(programName);
        });

        rlCart.setOnClickListener(v -> {
            // Signed-in check: with an empty token the user goes to WelcomeActivity instead of the
            // cart.
            if (!HomeActivity.TOKEN.equals("")) {
                startActivity(new Intent(getApplicationContext(), CartListActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
            }
        });
        // Same token check as the cart button.
        ivFilter.setOnClickListener(v -> {
            if (!HomeActivity.TOKEN.equals("")) {
                startActivity(new Intent(getApplicationContext(), FilterActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
            }
        });

        ivBack.setOnClickListener(view -> finish());
        // Only the suggestion titles are fetched here. The course list itself is requested in
        // onResume, which always follows onCreate.
        getSearchCoursesList();
    }

    /**
     * Loads the catalogue filtered by the static fields, with the argument sent as cat_id.
     */
    private void getAllCourseList(String selectedProgramName) {
        // Must run before the VolleyService is built, because the service is handed whichever
        // callback is current at that moment.
        initCallbackGetAllCoursesList();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://courses.example/api/users/all_courses",
                getParamsAllCoursesList(selectedProgramName),HomeActivity.TOKEN);
    }

    /**
     * Example: cat_id "All", SortBy 0, Level 0 and Price 2 give
     * data={"cat_id":"All","sort":0,"level":0,"price":2,...} with rating appended as a number.
     */
    private Map<String, String> getParamsAllCoursesList(String selectedProgramName) {
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("cat_id", selectedProgramName);
            mainObj.put("sort", SortBy);
            mainObj.put("level", Level);
            mainObj.put("price", Price);
            mainObj.put("rating", Rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server gets a single form field, data, whose value is the JSON text.
        Map<String, String> params = new HashMap();
        params.put("data", mainObj.toString());
        return params;
    }

    /**
     * The shared list is emptied when the request starts, not when the reply arrives, and the
     * list on screen is told at once. A reply to a request that a later one replaced is dropped.
     */
    private void initCallbackGetAllCoursesList() {
        if (coursesListArrayList != null) {
            coursesListArrayList.clear();
        }
        if (courseSearchListAdapter != null) {
            courseSearchListAdapter.notifyDataSetChanged();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                if (resultCallback != this) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String responseStatus = jsonObject.getString("response_status");
                    final String responseMsg = jsonObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        // Here response_data arrives as a string holding a JSON object whose
                        // course_list is the array. The keyword search reply carries the array
                        // directly.
                        JSONObject responseData =
                                new JSONObject(jsonObject.getString("response_data"));
                        JSONArray jsonArray = responseData.getJSONArray("course_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            CoursesList coursesList = gson.fromJson(jsonObject1.toString(), CoursesList.class);
                            coursesListArrayList.add(coursesList);
                        }
                        // A new adapter and layout manager are set on every success, so the
                        // RecyclerView is rebuilt rather than updated.
                        courseSearchListAdapter = new CourseSearchListAdapter(coursesListArrayList,
                                CoursesListActivity.this);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CoursesListActivity.this);
                        rvCourseList.setLayoutManager(linearLayoutManager);
                        rvCourseList.setAdapter(courseSearchListAdapter);
                        // An empty course_list shows the no-courses message. A failed status or a
                        // JSON error leaves the already cleared list empty without that message.
                        if (coursesListArrayList.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.no_courses);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                        }
                    } else {
                        // Non-success status: the server's response_msg is shown in a dialog and
                        // the list stays empty.
                        Utils.dialog(CoursesListActivity.this, responseMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network or HTTP failures pass the VolleyError's text to Utils.getErrors, and the
                // list stays cleared.
                Utils.getErrors(CoursesListActivity.this,error.toString());
            }
        };

    }

    /**
     * Keyword search, used for the intent's program name, a picked suggestion and the close
     * button.
     */
    private void getCourseList(String selectedProgramName) {
        initCallbackGetCoursesList();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://courses.example/api/users/searchword",
                getParamsCoursesList(selectedProgramName),HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsCoursesList(String selectedProgramName) {
        JSONObject mainObj = new JSONObject();
        try {
            // Example: keyword "Java" gives data={"keyword":"Java"}.
            mainObj.put("keyword", selectedProgramName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap();
        params.put("data", mainObj.toString());

        return params;
    }

    private void initCallbackGetCoursesList() {
        // Same rules as initCallbackGetAllCoursesList.
        if (coursesListArrayList != null) {
            coursesListArrayList.clear();
        }
        if (courseSearchListAdapter != null) {
            courseSearchListAdapter.notifyDataSetChanged();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                if (resultCallback != this) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String responseStatus = jsonObject.getString("response_status");
                    final String responseMsg = jsonObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            CoursesList coursesList = gson.fromJson(jsonObject1.toString(), CoursesList.class);
                            coursesListArrayList.add(coursesList);
                        }
                        courseSearchListAdapter = new CourseSearchListAdapter(coursesListArrayList,
                                CoursesListActivity.this);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CoursesListActivity.this);
                        rvCourseList.setLayoutManager(linearLayoutManager);
                        rvCourseList.setAdapter(courseSearchListAdapter);
                        if (coursesListArrayList.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.no_courses);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                        }
                    } else {
                        Utils.dialog(CoursesListActivity.this, responseMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CoursesListActivity.this,error.toString());
            }
        };

    }

    /**
     * GET with an empty parameter map, returning every course title.
     */
    private void getSearchCoursesList() {
        initCallbackGetSearchesCourseList();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.getStringRequest(this, "GET", "https://courses.example/api/users/courselist",
                getParamsSearchCoursesList(),HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsSearchCoursesList() {
        Map<String, String> params = new HashMap();
        return params;
    }

    /**
     * This callback has no staleness check. Its reply is still handled after onResume's list
     * request has replaced resultCallback.
     */
    private void initCallbackGetSearchesCourseList() {
        if (responseSearchList != null) {
            responseSearchList.clear();
        }

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String responseStatus = jsonObject.getString("response_status");
                    final String responseMsg = jsonObject.getString("response_msg");
                    // The whole reply is written to the debug log.
                    Log.d(TAG, "getSearchesList -" + response);
                    if (responseStatus.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Each element must carry coursetitle. A missing one throws, so the
                            // adapter is never set and no suggestions appear.
                            String data = jsonObject1.getString("coursetitle");
                            responseSearchList.add(data);
                        }
                        adapter = new ArrayAdapter<>(CoursesListActivity.this, android.R.layout.simple_list_item_1,
                                responseSearchList);
                        // Suggestions appear after one typed character.
                        actvSearchCourse.setThreshold(1);
                        actvSearchCourse.setAdapter(adapter);
                    } else {
                        Utils.dialog(CoursesListActivity.this, responseMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CoursesListActivity.this,error.toString());
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is examined; other actions pass straight through.
        if (event.getAction() != MotionEvent.ACTION_DOWN) return super.dispatchTouchEvent(event);
        View view = getCurrentFocus();
        // AutoCompleteTextView is an EditText, so this covers the search box.
        if (view instanceof EditText) {
            Rect outRect = new Rect();
            view.getGlobalVisibleRect(outRect);
            // Raw coordinates are screen-based, matching the global visible rect. A touch outside
            // the field drops its focus and hides the keyboard, and the event is still dispatched
            // as usual.
            if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                view.clearFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the activity returns to the front, for example
        // from the filter or cart screen. The list is therefore requested again each time with the
        // current static filter values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "All" loads the filtered catalogue and leaves programName "". Any other name is
            // shown in the search box and searched as a keyword. Without extras nothing is
            // requested.
            if (bundle.getString("name").equals("All")) {
                getAllCourseList(bundle.getString("name"));
            } else {
                programName = bundle.getString("name");
                actvSearchCourse.setText(programName);
                getCourseList(programName);
            }
        }
    }
}
