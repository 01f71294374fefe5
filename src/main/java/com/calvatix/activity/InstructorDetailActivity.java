/*
 * Shows one instructor's profile and courses. onCreate reads the instructor id from the launch
 * extras, wires the back and share buttons and sends one POST request. The callback built in
 * initCallInstructorDetails parses the JSON reply, fills the text views, loads the photo with
 * Picasso and fills a horizontal course list through InstructorCoursesListAdapter. The photo URL
 * from that reply goes into the shared text, so a share made before the reply arrives has an empty
 * string in its place.
 */
package com.calvatix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.adapter.InstructorCoursesListAdapter;
import com.calvatix.model.InstructorCoursesList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstructorDetailActivity extends AppCompatActivity {

    private static final String TAG = "InstructorDetailActivity";

    /**
     * Boxed, so it stays null when the activity is started with no extras at all.
     */
    Integer InstructorID;

    TextView tvInstructorCall, tvInstructorEmail, tvInstructorDescription, tvCourseInstructorName, tvRating;
    TextView tvTotalCourses, tvTotalStudent, tvInstructorPosition, tvInstructorName;
    ImageView ivUserProfile;
    RecyclerView rvInstructorCoursesList;

    VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    ArrayList<InstructorCoursesList> instructorCoursesLists = new ArrayList<>();
    /**
     * Set only on a success reply; until then the share text ends with this empty string.
     */
    String imageToShare = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_detail);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when the key is absent, so extras without instructor_id request
        // user 0.
        if (bundle != null) {
            InstructorID = bundle.getInt("instructor_id");
        }

        tvInstructorCall = findViewById(R.id.tvInstructorCall);
        tvInstructorEmail = findViewById(R.id.tvInstructorEmail);
        tvInstructorDescription = findViewById(R.id.tvInstructorDescription);
        tvCourseInstructorName = findViewById(R.id.tvCourseInstructorName);
        tvRating = findViewById(R.id.tvRating);
        tvTotalCourses = findViewById(R.id.tvTotalCourses);
        tvTotalStudent = findViewById(R.id.tvTotalStudent);
        tvInstructorPosition = findViewById(R.id.tvInstructorPosition);
        tvInstructorName = findViewById(R.id.tvInstructorName);
        ivUserProfile = findViewById(R.id.ivUserProfile);
        rvInstructorCoursesList = findViewById(R.id.rvInstructorCoursesList);


        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.ivShareDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name, position and image URL are read from the views and the field when the
                // button is tapped, and are joined by a space and a newline after each of the
                // first two.
                String shareBody = tvInstructorName.getText().toString() + " " + "\n" +
                        tvInstructorPosition.getText().toString() + " " + "\n" +
                        imageToShare;
                Intent sharingIntent = new Intent();

                // Share the text with other apps.
                sharingIntent.setAction(Intent.ACTION_SEND);

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                sharingIntent.setType("text/*");
                startActivity(sharingIntent);

            }
        });

        getInstructorDetails();
    }

    private void getInstructorDetails() {
        // Must run before the VolleyService is built, because the service takes resultCallback,
        // which would still be null otherwise.
        initCallInstructorDetails();
        mVolleyService = new VolleyService(resultCallback, InstructorDetailActivity.this);
        // Sends HomeActivity.TOKEN along with the single form field built by
        // getParamsInstructorDetails.
        mVolleyService.postStringRequest(InstructorDetailActivity.this, "POST", "https://learning.example/api/users/instructordetails", getParamsInstructorDetails(), HomeActivity.TOKEN);

    }

    /**
     * Wraps the id in a JSON object and sends it as the string value of one form field named data;
     * id 12 gives {"user_id":12}. With a null InstructorID, JSONObject.put with a null value
     * removes the key, so the object sent is {}.
     */
    private Map<String, String> getParamsInstructorDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", InstructorID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("data", jsonObject.toString());
        return map;
    }

    private void initCallInstructorDetails() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String tag, String response) {
                try {
                    // A missing key or malformed value throws JSONException and ends parsing at
                    // that point; views already set keep their new text and the course list is not
                    // built.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // response_data is read as a string and then parsed again, so it works
                        // whether the reply holds an object there or a string containing one.
                        JSONObject dataObject = new JSONObject(jsonObject.getString("response_data"));
                        tvInstructorName.setText(dataObject.getString("user_name"));
                        tvCourseInstructorName.setText(getString(R.string.courses_by) + " " + dataObject.getString("user_name"));
                        tvInstructorPosition.setText(dataObject.getString("user_about_short"));
                        tvTotalStudent.setText(dataObject.getString("studentCount"));
                        tvTotalCourses.setText(dataObject.getString("coursecount"));
                        tvInstructorCall.setText(dataObject.getString("user_contact"));
                        tvInstructorEmail.setText(dataObject.getString("user_email_address"));
                        // getString turns a JSON null into the text null, and in that case the
                        // rating view is left untouched; a rating of 4.5 shows as 4.5/5.
                        if (!dataObject.getString("rating").equalsIgnoreCase("null"))
                            tvRating.setText(dataObject.getString("rating") + "/5");

                        // The URL built from user_image is loaded into the profile view, with a
                        // fallback drawable if loading fails, and the same URL is kept for the
                        // share text.
                        Picasso.get().load("https://learning.example/public/files/users/small/" + dataObject.getString("user_image")).
                                error(R.drawable.no_image_found).into(ivUserProfile);
                        imageToShare = "https://learning.example/public/files/users/small/" + dataObject.getString("user_image");

                        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from
                        // API 24, so older releases use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tvInstructorDescription.setText(Html.fromHtml(dataObject.getString("user_about"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            //noinspection deprecation
                            tvInstructorDescription.setText(Html.fromHtml(dataObject.getString("user_about")));
                        }

                        // Each course object is converted by Gson into an InstructorCoursesList
                        // and appended to the list field, which this callback does not clear
                        // first.
                        JSONArray jsonArrayCourses = dataObject.getJSONArray("Cources");

                        Log.d(TAG, "getInstructor - " + jsonArrayCourses.toString());
                        for (int i = 0; i < jsonArrayCourses.length(); i++) {
                            JSONObject jsonObjectCourses = jsonArrayCourses.getJSONObject(i);
                            InstructorCoursesList instructorCoursesList = gson.fromJson(String.valueOf(jsonObjectCourses), InstructorCoursesList.class);
                            instructorCoursesLists.add(instructorCoursesList);
                        }
                        // A new adapter and horizontal LinearLayoutManager are attached each time
                        // a success reply is handled; setHasFixedSize tells the RecyclerView that
                        // changes to its items do not change its own size.
                        InstructorCoursesListAdapter instructorCoursesListAdapter = new InstructorCoursesListAdapter(instructorCoursesLists, InstructorDetailActivity.this);
                        rvInstructorCoursesList.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(InstructorDetailActivity.this, RecyclerView.HORIZONTAL, false);
                        rvInstructorCoursesList.setLayoutManager(linearLayoutManager2);
                        rvInstructorCoursesList.setItemAnimator(new DefaultItemAnimator());
                        rvInstructorCoursesList.setAdapter(instructorCoursesListAdapter);

                    } else {
                        // A non-success status shows response_msg in a dialog and leaves every
                        // view as the layout drew it.
                        Utils.dialog(InstructorDetailActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String tag, VolleyError error) {
                // Network and server failures arrive here instead of at notifySuccess and are
                // reported through Utils.getErrors using the error's string form.
                Utils.getErrors(InstructorDetailActivity.this, error.toString());
            }
        };
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keyboard dismissal as in HomeActivity: a down-touch outside the focused EditText's
        // screen rectangle clears its focus and hides the keyboard, and the event is always passed
        // on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
