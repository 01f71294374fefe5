/*
 * Shows the lecture list of one course. When the view is created, it reads the course id from the
 * fragment arguments, posts it to the course-lectures endpoint and fills the RecyclerView from the
 * reply. The IResult callback is built first, because VolleyService takes it when it is
 * constructed; the request body comes from getParamsLecturesList. On success, the callback also
 * writes the course id, title, seller name and image into Preference under fixed keys.
 */
package com.calvatix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.activity.HomeActivity;
import com.calvatix.adapter.CourseLectureAdapter;
import com.calvatix.model.CourseLectureList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LecturesFragment extends Fragment {
    private static final String TAG = "LecturesFragment";
    VolleyService mVolleyService;
    Context context;
    private Gson gson = new Gson();
    private IResult resultCallback;
    /**
     * Course id read from the "course_id" argument in onCreateView; it is the only field sent in
     * the request body.
     */
    private Integer courseID;
    /**
     * Filled in reply order by the success callback and handed to the adapter; it is emptied each
     * time a new callback is built, so a repeated request does not append to old entries.
     */
    ArrayList<CourseLectureList> courseLectureLists = new ArrayList<>();
    RecyclerView rvCourseLectures;
    TextView tvNoData;

    public LecturesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lectures, container, false);
        context = getActivity();


        rvCourseLectures = view.findViewById(R.id.rvCourseLectures);
        tvNoData = view.findViewById(R.id.tvNoData);

        // Bundle.getInt returns 0 when the key is absent, so a fragment without this argument
        // sends course_id 0.
        courseID = getArguments().getInt("course_id");


        // The reply arrives later through the callback, which uses rvCourseLectures and tvNoData,
        // so both views must be looked up before this call.
        getCourseLecturesList();

        return view;
    }

    /**
     * The callback must be created before VolleyService, which receives it in its constructor; the
     * auth token is read from HomeActivity's static field.
     */
    private void getCourseLecturesList() {
        initCallbackGetCourseLecturesList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://learning-portal.example/api/users/course_lectures", getParamsLecturesList(), HomeActivity.TOKEN);
    }

    private void initCallbackGetCourseLecturesList() {
        if (courseLectureLists != null) {
            courseLectureLists.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    // The reply is an envelope: response_status picks the branch, response_msg is
                    // shown on failure, and response_data is read as a string and parsed again,
                    // which works whether it arrives as an object or as JSON text.
                    JSONObject jsonObject_Main = new JSONObject(response);
                    String response_status = jsonObject_Main.getString("response_status");
                    String response_msg = jsonObject_Main.getString("response_msg");

                    // The comparison ignores case, so "Success" or "SUCCESS" also count.
                    if (response_status.equalsIgnoreCase("success")) {
                        JSONObject response_data = new JSONObject(jsonObject_Main.getString("response_data"));
                        JSONArray lectureLists = response_data.getJSONArray("Cources");
                        Log.d(TAG, "getLectures : " + lectureLists.toString());
                        // Each array element is turned back into text and mapped by Gson onto
                        // CourseLectureList; an empty "Cources" array leaves the list empty and
                        // leads to the no-data message below.
                        for (int i = 0; i < lectureLists.length(); i++) {
                            CourseLectureList courseLectureList = gson.fromJson(lectureLists.getJSONObject(i).toString(), CourseLectureList.class);
                            courseLectureLists.add(courseLectureList);
                        }

                        // Lecture items have no click action here
                        CourseLectureAdapter courseLectureAdapter = new CourseLectureAdapter(courseLectureLists, context, new CourseLectureAdapter.CourseLectureListener() {
                            @Override
                            public void playVideo(CourseLectureList item, Integer pos) {
                            }
                        });
                        // A new layout manager and adapter are set on every successful reply,
                        // replacing whatever the list showed before.
                        LinearLayoutManager myLayoutManager = new LinearLayoutManager(context);
                        rvCourseLectures.setLayoutManager(myLayoutManager);
                        rvCourseLectures.setAdapter(courseLectureAdapter);

                        // If any of these keys is missing, getInt or getString throws
                        // JSONException, which skips the preference writes and the no-data check;
                        // the adapter has already been set by then.
                        Integer courseId = response_data.getInt("course_id");
                        String lectureTitle = response_data.getString("course_title");
                        String lectureDescription = response_data.getString("Seller_name");
                        String lectureImage = response_data.getString("course_image");
                        // Values are stored as text, e.g. course id 42 is saved as "42"; the
                        // seller name goes under the video_desc key.
                        Preference.getInstance(context).putString("course_id", String.valueOf(courseId));
                        Preference.getInstance(context).putString("video_title", lectureTitle);
                        Preference.getInstance(context).putString("video_desc", lectureDescription);
                        Preference.getInstance(context).putString("course_img", lectureImage);

                        if (courseLectureLists.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.there_is_no_lecture_list);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            Log.d(TAG, "getLectuesList  " + courseLectureLists.toString());
                        }
                    } else {
                        Utils.dialog(context, response_msg);
                    }

                } catch (JSONException e) {
                    // Parse failures are only printed, so the screen keeps its previous state and
                    // the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and server errors are passed to Utils.getErrors as the error's string
                // form.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Builds a single form field named "data" whose value is JSON text, e.g. course id 7 gives
     * data={"course_id":7}.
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
