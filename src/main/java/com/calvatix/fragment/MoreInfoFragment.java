/*
 * Requests a course's details when the view is created and keeps the title, seller and description
 * in string fields that two click handlers read later. One handler sends a plain-text summary with
 * ACTION_SEND; the other passes the fields as extras to AboutCourseActivity. The strings start
 * empty, so a tap before a successful reply arrives sends empty values. The request follows a
 * fixed order: the callback is set up first, then a VolleyService posts a single "data" field.
 */
package com.calvatix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.activity.AboutCourseActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreInfoFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    VolleyService mVolleyService;
    Context context;
    private Gson gson = new Gson();
    private IResult resultCallback;
    private Integer courseID;

    private String mParam1;
    private String mParam2;
    /**
     * Written only by the success callback and read only by the click handlers; they stay empty
     * until a successful reply arrives.
     */
    String stringCourseTitle = "";
    String stringSellerName = "";
    String stringPosition = "";
    String stringDescription = "";
    String stringSellerImage = "";

    public MoreInfoFragment() {
    }

    /**
     * Packs the two strings into the argument bundle, so they are restored when the system
     * re-creates the fragment.
     */
    public static MoreInfoFragment newInstance(String param1, String param2) {
        MoreInfoFragment fragment = new MoreInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard is needed because the fragment can be created through the constructor without
        // arguments.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_info, container, false);

        context = getActivity();

        // Bundle.getInt gives 0 when "course_id" is absent.
        courseID = getArguments().getInt("course_id");

        getCourseLecturesList();

        view.findViewById(R.id.tvShareCourse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title line already holds the skill level, so title "Java" at level "Basic"
                // gives "Java\n\nBasic \n", then the seller name line, then the seller image URL.
                String shareCourse = stringCourseTitle + " \n" +
                        stringSellerName + " \n" +
                        stringSellerImage;

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareCourse);
                sharingIntent.setType("text/*");
                startActivity(sharingIntent);
            }
        });
        view.findViewById(R.id.tvAboutCourse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutCourseActivity.class);
                // courseID goes as an Integer extra and the other five values as strings.
                intent.putExtra("course_id", courseID);
                intent.putExtra("course_title", stringCourseTitle);
                intent.putExtra("seller_name", stringSellerName);
                intent.putExtra("seller_position", stringPosition);
                intent.putExtra("course_desc", stringDescription);
                intent.putExtra("seller_img", stringSellerImage);
                startActivity(intent);
            }
        });
        return view;
    }
    private void getCourseLecturesList() {
        // The callback must exist before VolleyService is constructed with it.
        initCallbackGetCourseLecturesList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://learning-portal.example/api/users/course_lectures", getParamsLecturesList(), HomeActivity.TOKEN);
    }

    private void initCallbackGetCourseLecturesList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject_Main = new JSONObject(response);
                    String response_status = jsonObject_Main.getString("response_status");
                    String response_msg = jsonObject_Main.getString("response_msg");

                    // The comparison ignores case; any other status shows response_msg in a dialog
                    // and leaves the strings unchanged.
                    if (response_status.equalsIgnoreCase("success")) {
                        JSONObject response_data = new JSONObject(jsonObject_Main.getString("response_data"));
                        // Title and skill level are joined with a blank line, and this combined
                        // value is what both the share text and the course_title extra use.
                        stringCourseTitle = response_data.getString("course_title") + "\n\n" + response_data.getString("skills_level");
                        stringSellerName = response_data.getString("Seller_name");
                        stringPosition = response_data.getString("Seller_position");
                        stringDescription = response_data.getString("description");
                        // Seller_image holds only a file name; the fixed path prefix turns it into
                        // the full URL that is shared and passed on.
                        stringSellerImage = "https://learning-portal.example/public/files/users/small/" + response_data.getString("Seller_image");
                    } else {
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    // A missing key stops the assignments at that point, so fields set before it
                    // keep their new values and later ones keep their old ones.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Sends the course id as JSON text in one "data" form field, e.g. course id 7 gives
     * {"course_id":7}.
     */
    private Map<String, String> getParamsLecturesList() {
        JSONObject jsonMainObject = new JSONObject();
        try {
            jsonMainObject.put("course_id", courseID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", jsonMainObject.toString());
        return params;
    }
}
