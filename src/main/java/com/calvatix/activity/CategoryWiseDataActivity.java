/*
 * Shows one category's page: its courses in a horizontal strip, its sub-categories and top
 * instructors in two-row horizontal grids, and a vertical list of all its courses. onCreate reads
 * the category id and name from the launching Intent and then sends four POST requests. Each fetch
 * method first builds a fresh IResult into the shared resultCallback field and then hands it to a
 * new VolleyService, so that build-then-send order matters. Every request body is one form field
 * "data" holding a JSON object with the category id, and is sent with HomeActivity.TOKEN. Each
 * success handler checks response_status, fills its own list with Gson, attaches a new adapter and
 * toggles an empty-state message.
 */
package com.calvatix.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.adapter.CourseSearchListAdapter;
import com.calvatix.adapter.CoursesCategoryWiseListAdapter;
import com.calvatix.adapter.InstructorListAdapter;
import com.calvatix.adapter.SubCategoryListAdapter;
import com.calvatix.model.CategoryList;
import com.calvatix.model.CoursesCategoryWise;
import com.calvatix.model.CoursesList;
import com.calvatix.model.InstructorList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryWiseDataActivity extends AppCompatActivity {
    RecyclerView rvCategoryWiseList, rvSubCategoryList, rvInstructorList, rvCoursesListAll;
    /**
     * Stays empty if the Activity is started without extras, in which case all four requests are
     * sent with an empty category id.
     */
    String stringCategoryID = "";
    VolleyService mVolleyService;
    TextView tvCategoryName, tvSubCategory, tvTopInstructor, tvNoCoursesFound, tvCategoryFound,
            tvNoInstructorFound, tvCoursesNotFound;
    SubCategoryListAdapter subCategoryListAdapter;
    InstructorListAdapter instructorListAdapter;
    CoursesCategoryWiseListAdapter coursesCategoryWiseListAdapter;
    CourseSearchListAdapter searchListAdapter;
    /**
     * Holds the callback for the request being set up; each initCallback method overwrites it, and
     * each fetch method passes the current object to its VolleyService straight away, so the next
     * overwrite does not change the handler of a request already created.
     */
    private IResult resultCallback;
    private static final String TAG = "CategoryWiseDataActivity";
    /**
     * One Gson instance is shared by all four success handlers to turn each JSON array element
     * into its model class.
     */
    private Gson gson = new Gson();
    /**
     * Each list backs one RecyclerView. It is cleared when its request is issued, not when the
     * reply arrives, and the reply appends to it.
     */
    ArrayList<CategoryList> categoryLists = new ArrayList<>();
    ArrayList<InstructorList> instructorLists = new ArrayList<>();
    ArrayList<CoursesCategoryWise> coursesListArrayList = new ArrayList<>();
    ArrayList<CoursesList> allCoursesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise_data);
        rvCategoryWiseList = findViewById(R.id.rvCategoryWiseList);
        rvSubCategoryList = findViewById(R.id.rvSubCategoryList);
        rvInstructorList = findViewById(R.id.rvInstructorList);
        rvCoursesListAll = findViewById(R.id.rvCoursesListAll);
        tvCategoryName = findViewById(R.id.tvCategoryName);
        tvSubCategory = findViewById(R.id.tvSubCategory);
        tvTopInstructor = findViewById(R.id.tvTopInstructor);
        tvNoCoursesFound = findViewById(R.id.tvNoCoursesFound);
        tvCategoryFound = findViewById(R.id.tvCategoryFound);
        tvNoInstructorFound = findViewById(R.id.tvNoInstructorFound);
        tvCoursesNotFound = findViewById(R.id.tvCoursesNotFound);

        // getExtras() returns null when the Intent carries no extras; then the id stays "" and the
        // category name text is left as the layout set it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stringCategoryID = bundle.getString("category_id");
            tvCategoryName.setText(bundle.getString("category_name"));
        }

        // Each of these calls has its own callback, list and views, so the four replies can be
        // handled in whatever order they arrive.
        getCategoryWiseData();
        getSubCategoryListData();
        getTopInstructorListData();
        getAllCoursesCategoryWise(stringCategoryID);

        findViewById(R.id.ivBackArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A non-empty HomeActivity.TOKEN opens the cart; an empty one opens WelcomeActivity
        // instead.
        findViewById(R.id.rlCart).setOnClickListener(view -> {
            if (!HomeActivity.TOKEN.equals("")) {
                startActivity(new Intent(getApplicationContext(), CartListActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
            }
        });

        // Same token rule as the cart button: the filter screen opens only when HomeActivity.TOKEN
        // is non-empty.
        findViewById(R.id.iv_filter).setOnClickListener(view -> {
            if (!HomeActivity.TOKEN.equals("")) {
                startActivity(new Intent(getApplicationContext(), FilterActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
            }
        });
    }

    /**
     * Fills the bottom vertical list. It is the only request whose body uses the "cat_id" key.
     */
    private void getAllCoursesCategoryWise(String stringCategoryID) {
        initCallbackGetAllCoursesList();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://api.example/api/users/all_courses", getParamsAllCoursesList(stringCategoryID), HomeActivity.TOKEN);
    }

    /**
     * Shares getParamsCoursesList with getCategoryWiseData, so both bodies carry the same
     * "category_id" object.
     */
    private void getTopInstructorListData() {
        initCallbackGetInstructorList();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://api.example/api/users/instructorlist", getParamsCoursesList(), HomeActivity.TOKEN);
    }

    private void getCategoryWiseData() {
        initCallbackGetCoursesList();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://api.example/api/users/coursedetail", getParamsCoursesList(), HomeActivity.TOKEN);
    }

    private void getSubCategoryListData() {
        initCallbackGetSubCategoryList();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://api.example/api/users/subcategorylist", getParamsSubCategoriesList(), HomeActivity.TOKEN);
    }

    /**
     * The key here is "cat_id", whereas the other two builders use "category_id". For example, an
     * id of "12" yields data={"cat_id":"12"}.
     */
    private Map<String, String> getParamsAllCoursesList(String stringCategoryID) {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("cat_id", stringCategoryID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", mainObject.toString());
        return params;
    }

    /**
     * Produces the same map as getParamsSubCategoriesList: the current stringCategoryID under
     * "category_id", serialized into the single "data" field.
     */
    private Map<String, String> getParamsCoursesList() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("category_id", stringCategoryID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", mainObject.toString());
        return params;
    }

    private Map<String, String> getParamsSubCategoriesList() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("category_id", stringCategoryID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", mainObject.toString());
        return params;
    }

    private void initCallbackGetCoursesList() {
        // Emptied before the callback is built, so a repeated request does not append duplicates
        // to the previous reply's items.
        if (coursesListArrayList != null) {
            coursesListArrayList.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // In this endpoint, response_data is an object whose array key is
                        // "Course_list" with a capital C, unlike "course_list" in the all-courses
                        // reply.
                        JSONObject jsonObjectNew = jsonObject.getJSONObject("response_data");
                        JSONArray jsonArray = jsonObjectNew.getJSONArray("Course_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into JSON text so Gson can map it onto
                            // CoursesCategoryWise.
                            CoursesCategoryWise coursesCategoryWise = gson.fromJson(jsonArray.getJSONObject(i).toString(), CoursesCategoryWise.class);
                            coursesListArrayList.add(coursesCategoryWise);
                        }

                        // A new adapter is created and attached on every successful reply, even
                        // when the list is empty.
                        coursesCategoryWiseListAdapter = new CoursesCategoryWiseListAdapter(coursesListArrayList, CategoryWiseDataActivity.this);
                        rvCategoryWiseList.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CategoryWiseDataActivity.this, RecyclerView.HORIZONTAL, false);
                        rvCategoryWiseList.setLayoutManager(linearLayoutManager);
                        rvCategoryWiseList.setAdapter(coursesCategoryWiseListAdapter);
                        rvCategoryWiseList.setItemAnimator(new DefaultItemAnimator());
                        // An empty list shows the message and hides the strip; the else branch
                        // hides only the message and does not set the strip back to visible.
                        if (coursesListArrayList.size() == 0) {
                            tvNoCoursesFound.setVisibility(View.VISIBLE);
                            tvNoCoursesFound.setText(getString(R.string.no_courses_list));
                            rvCategoryWiseList.setVisibility(View.GONE);
                        } else {
                            tvNoCoursesFound.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-success status shows response_msg in a dialog and leaves the strip
                        // without an adapter.
                        Utils.dialog(CategoryWiseDataActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Only the error's toString() text is passed on for display.
                Utils.getErrors(CategoryWiseDataActivity.this, error.toString());
            }
        };
    }

    private void initCallbackGetSubCategoryList() {
        if (categoryLists != null) {
            categoryLists.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // The heading is made visible as soon as the status is success, before the
                        // list is known to be empty or not.
                        tvSubCategory.setVisibility(View.VISIBLE);
                        // Here response_data is the array itself, not an object wrapping it.
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategoryList categoryList = gson.fromJson(jsonArray.getJSONObject(i).toString(), CategoryList.class);
                            categoryLists.add(categoryList);
                        }
                        subCategoryListAdapter = new SubCategoryListAdapter(categoryLists, CategoryWiseDataActivity.this);
                        rvSubCategoryList.setHasFixedSize(true);
                        // With spanCount 2 and horizontal orientation the grid has two rows and
                        // scrolls sideways; for example, 5 sub-categories fill 3 columns.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(CategoryWiseDataActivity.this, 2, RecyclerView.HORIZONTAL, false);
                        rvSubCategoryList.setLayoutManager(gridLayoutManager);
                        rvSubCategoryList.setAdapter(subCategoryListAdapter);
                        rvSubCategoryList.setItemAnimator(new DefaultItemAnimator());
                        // When empty, the heading and the no-data message stay visible and the
                        // grid is hidden. When not, the heading and message are hidden and the
                        // grid is shown.
                        if (categoryLists.size() == 0) {
                            tvCategoryFound.setVisibility(View.VISIBLE);
                            tvCategoryFound.setText(getString(R.string.no_sub_category_list));
                            tvSubCategory.setVisibility(View.VISIBLE);
                            rvSubCategoryList.setVisibility(View.GONE);
                        } else {
                            tvSubCategory.setVisibility(View.GONE);
                            tvCategoryFound.setVisibility(View.GONE);
                            rvSubCategoryList.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Utils.dialog(CategoryWiseDataActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CategoryWiseDataActivity.this, error.toString());
            }
        };
    }

    private void initCallbackGetInstructorList() {
        if (instructorLists != null) {
            instructorLists.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        tvTopInstructor.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        // Logs the raw array before parsing.
                        Log.d("getInstructor List", "dfads -" + jsonArray);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            InstructorList instructorList = gson.fromJson(jsonArray.getJSONObject(i).toString(), InstructorList.class);
                            instructorLists.add(instructorList);
                        }
                        instructorListAdapter = new InstructorListAdapter(instructorLists, CategoryWiseDataActivity.this);
                        rvInstructorList.setHasFixedSize(true);
                        // Same two-row sideways grid as the sub-category list.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(CategoryWiseDataActivity.this, 2, RecyclerView.HORIZONTAL, false);
                        rvInstructorList.setLayoutManager(gridLayoutManager);
                        rvInstructorList.setAdapter(instructorListAdapter);
                        rvInstructorList.setItemAnimator(new DefaultItemAnimator());
                        // Same visibility rule as the sub-category list: the heading shows with
                        // the no-data message only when the list is empty.
                        if (instructorLists.size() == 0) {
                            tvNoInstructorFound.setVisibility(View.VISIBLE);
                            tvNoInstructorFound.setText(getString(R.string.no_instructor_list));
                            tvTopInstructor.setVisibility(View.VISIBLE);
                            rvInstructorList.setVisibility(View.GONE);
                        } else {
                            tvNoInstructorFound.setVisibility(View.GONE);
                            tvTopInstructor.setVisibility(View.GONE);
                            rvInstructorList.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Utils.dialog(CategoryWiseDataActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CategoryWiseDataActivity.this, error.toString());
            }
        };
    }

    private void initCallbackGetAllCoursesList() {
        // Cleared at request time, so the non-success branch below normally sees an empty list.
        if (allCoursesList != null) {
            allCoursesList.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    if (status.equalsIgnoreCase("success")) {
                        // getString returns the value as text and it is parsed again, so this
                        // works whether response_data is a nested object or a string holding JSON.
                        JSONObject jsonObjectNew = new JSONObject(jsonObject.getString("response_data"));
                        JSONArray allCoursesListArray = jsonObjectNew.getJSONArray("course_list");
                        for (int i = 0; i < allCoursesListArray.length(); i++) {
                            CoursesList coursesList = gson.fromJson(allCoursesListArray.getJSONObject(i).toString(), CoursesList.class);
                            allCoursesList.add(coursesList);
                        }
                        // The size check keeps get(0) from throwing on an empty reply.
                        if (!allCoursesList.isEmpty()) {
                            Log.d(TAG, "GetAllCourses - " + allCoursesList.get(0).getTitle());
                        }
                        searchListAdapter = new CourseSearchListAdapter(allCoursesList, CategoryWiseDataActivity.this);
                        // Default LinearLayoutManager is vertical, unlike the horizontal strip and
                        // grids above.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CategoryWiseDataActivity.this);
                        rvCoursesListAll.setLayoutManager(linearLayoutManager);
                        rvCoursesListAll.setAdapter(searchListAdapter);
                        if (allCoursesList.size() == 0) {
                            tvCoursesNotFound.setVisibility(View.VISIBLE);
                            tvCoursesNotFound.setText(getString(R.string.no_courses_list));
                        } else {
                            tvCoursesNotFound.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-success status shows no dialog here; the empty-state message
                        // decides from the list size alone.
                        if (allCoursesList.size() == 0) {
                            tvCoursesNotFound.setVisibility(View.VISIBLE);
                            tvCoursesNotFound.setText(getString(R.string.no_courses_list));
                        } else {
                            tvCoursesNotFound.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CategoryWiseDataActivity.this, error.toString());
            }
        };
    }

    // Hides the soft keyboard when touching outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Runs only on ACTION_DOWN. getRawX/getRawY are screen coordinates, matching the
        // screen-based rectangle from getGlobalVisibleRect.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(event);

    }
}
