/*
 * Shows the details of one course (title, instructor name and position, instructor photo and an
 * HTML description), first filled from the extras of the launching intent. A second path can
 * refill the same views from the server: getCourseLecturesList builds the callback, then posts the
 * course id with the shared HomeActivity.TOKEN, and the callback writes the reply fields into
 * those views. The courseID field joins the two paths, since onCreate reads it from the extras and
 * getParamsLecturesList sends it in the request body.
 */
package com.calvatix.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutCourseActivity extends AppCompatActivity {
    VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    CircleImageView ivInstructorImage;
    TextView tvCourseTitle, tvDepartment, tvName, tvCourseDesc;
    /**
     * Set from the "course_id" extra; Bundle.getInt yields 0 when that key is absent.
     */
    Integer courseID;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_course);

        tvDepartment = findViewById(R.id.tvDepartment);
        tvCourseDesc = findViewById(R.id.tvCourseDesc);
        tvCourseTitle = findViewById(R.id.tvCourseTitle);
        tvName = findViewById(R.id.tvName);
        ivInstructorImage = findViewById(R.id.ivInstructorImage);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseID = extras.getInt("course_id");
            tvCourseTitle.setText(extras.getString("course_title"));
            tvName.setText(extras.getString("seller_name"));
            tvDepartment.setText(extras.getString("seller_position"));

            // The two-argument fromHtml and FROM_HTML_MODE_COMPACT exist only from API 24 (N) up,
            // which is why NewApi is suppressed; older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvCourseDesc.setText(Html.fromHtml(extras.getString("course_desc"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvCourseDesc.setText(Html.fromHtml(extras.getString("course_desc")));
            }


            // If the image fails to load, Picasso shows the no_image_found drawable in the
            // circular view instead.
            Picasso.get().load(extras.getString("seller_img"))
                    .error(R.drawable.no_image_found)
                    .into(ivInstructorImage);
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /*-------Get Course Lectures Details-----------
      API METHOD - POST
     */
    private void getCourseLecturesList() {
        // The callback is built first because the VolleyService constructor takes whatever
        // resultCallback holds at that moment.
        initCallbackGetCourseLecturesList();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://courses.example/api/users/course_lectures",
                getParamsLecturesList(), HomeActivity.TOKEN);
    }

    private void initCallbackGetCourseLecturesList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are read before the status check, so a reply missing either one
                    // throws JSONException and is only logged, leaving the views unchanged.
                    String stringResponseStatus = jsonObject.getString("response_status");
                    String response_msg = jsonObject.getString("response_msg");

                    if (stringResponseStatus.equalsIgnoreCase("success")) {
                        // response_data arrives as a string holding JSON, so it is parsed a second
                        // time; a title "Java" with level "Beginner" shows as Java, a blank line,
                        // then Beginner.
                        JSONObject jsonResponseData = new JSONObject(jsonObject.getString("response_data"));
                        tvCourseTitle.setText(jsonResponseData.getString("course_title")+"\n\n"+jsonResponseData.getString("skills_level"));
                        tvName.setText(jsonResponseData.getString("Seller_name"));
                        tvDepartment.setText(jsonResponseData.getString("Seller_position"));
                        // The description is set here without Html.fromHtml, so any tags in it are
                        // not rendered as they are in onCreate.
                        tvCourseDesc.setText(jsonResponseData.getString("description"));

                        // Seller_image is a file name that is appended to the fixed small-image
                        // path.
                        Picasso.get().load("https://courses.example/public/files/users/small/"+jsonResponseData.getString("Seller_image"))
                                .error(R.drawable.no_image_found)
                                .into(ivInstructorImage);

                    } else {
                        Utils.dialog(AboutCourseActivity.this, response_msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // A network or server failure is passed as its text to Utils.getErrors, and the
                // views keep their current content.
                String errorString = error.toString();
                Utils.getErrors(AboutCourseActivity.this, errorString);
            }
        };
    }

    private Map<String, String> getParamsLecturesList() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("course_id", courseID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> args = new HashMap<>();
        // The body is a single form field "data" whose value is the JSON text, for example
        // {"course_id":12}.
        args.put("data", jsonBody.toString());

        return args;
    }


}
