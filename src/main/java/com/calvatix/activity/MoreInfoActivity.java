/*
 * Shows a course's more-info screen: it reads courseID from the launching intent's extras and
 * posts it at once to the course lectures endpoint with HomeActivity.TOKEN. On a "success" status,
 * the response fills string fields with the title and skill level, seller name, position,
 * description and seller image URL. Two click handlers read those fields: share sends them as
 * plain text, and about-course forwards them with the id to AboutCourseActivity. The fields start
 * empty and only change when the reply arrives, so a tap before then passes empty strings. The
 * toolbar's up arrow behaves like Back.
 */
package com.calvatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreInfoActivity extends AppCompatActivity {
    Toolbar toolbarMoreInfo;
    /**
     * Stays null when the intent has no extras at all.
     */
    private Integer courseID;

    String stringCourseTitle = "", stringSellerName = "", stringPosition = "", stringDescription = "", stringSellerImage = "";

    VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        toolbarMoreInfo = findViewById(R.id.toolbarMoreInfo);
        toolbarMoreInfo.setTitle(getString(R.string.more_info));
        setSupportActionBar(toolbarMoreInfo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when extras exist but lack this key, so courseID becomes 0, not
            // null, in that case.
            courseID = extras.getInt("courseID");
        }

        // The request is asynchronous; the listeners below are attached before any reply, and the
        // fields are filled later from the callback.
        getCourseLecturesList();

        findViewById(R.id.tvShareCourse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stringCourseTitle already holds the title and skill level separated by a blank
                // line, so the shared text spans several lines.
                String shareBody = stringCourseTitle + " \n" + stringSellerName + " \n" + stringSellerImage;
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/*");
                startActivity(sharingIntent);
            }
        });

        findViewById(R.id.tvAboutCourse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MoreInfoActivity.this, AboutCourseActivity.class)
                        .putExtra("course_id", courseID)
                        .putExtra("course_title", stringCourseTitle)
                        .putExtra("seller_name", stringSellerName)
                        .putExtra("seller_position", stringPosition)
                        .putExtra("course_desc", stringDescription)
                        .putExtra("seller_img", stringSellerImage));
            }
        });
    }

    private void getCourseLecturesList() {

        initCallbackGetCourseLecturesList();
        String url = "https://learning.example/api/users/course_lectures";
        mVolleyService = new VolleyService(resultCallback, this);
        // The token comes from the static field LoginActivity sets after a successful login.
        mVolleyService.postStringRequest(this, "POST", url, getParamsLecturesList(), HomeActivity.TOKEN);
    }

    private void initCallbackGetCourseLecturesList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String tag, String response) {
                JSONObject parentObject;
                try {
                    parentObject = new JSONObject(response);
                    String response_status = parentObject.getString("response_status");
                    String response_msg = parentObject.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        // Reading response_data as a string and parsing it again accepts both a
                        // nested object and a JSON-encoded string, since getString converts an
                        // object to its JSON text.
                        JSONObject response_Json = new JSONObject(parentObject.getString("response_data"));
                        Log.d("users/course_lectures", "" + response_Json);

                        // E.g. course_title "Java" and skills_level "Beginner" give
                        // "Java\n\nBeginner".
                        stringCourseTitle = response_Json.getString("course_title") + "\n\n" + response_Json.getString("skills_level");
                        stringSellerName = response_Json.getString("Seller_name");
                        stringPosition = response_Json.getString("Seller_position");
                        stringDescription = response_Json.getString("description");
                        // Seller_image is treated as a file name and appended to a fixed base path
                        // to form the image URL.
                        stringSellerImage = "https://learning.example/public/files/users/small/" + response_Json.getString("Seller_image");


                    } else {
                        Utils.dialog(MoreInfoActivity.this, response_msg);
                    }

                } catch (JSONException e) {
                    // On a parse failure, the fields keep their earlier values, normally the
                    // initial empty strings.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String tag, VolleyError error) {
                Utils.getErrors(MoreInfoActivity.this, error.toString());
            }
        };

    }

    /**
     * Same "data" wrapper as login, e.g. courseID 5 gives {"data": "{\"course_id\":5}"}. A null
     * courseID makes JSONObject.put drop the key, giving "{}".
     */
    private Map<String, String> getParamsLecturesList() {
        JSONObject parms = new JSONObject();

        try {
            parms.put("course_id", courseID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("data", parms.toString());
        return params;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this activity; super's result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
