/*
 * Plays a course's lecture videos in an ExoPlayer view beside a scrolling list of the lectures.
 * onCreate reads the course id and video name from the intent, posts a request for the lecture
 * list and builds the player; when the list arrives, the adapter is created and the first lecture
 * is prepared. Each lecture is loaded through getPlayVideo, which also posts that lecture's id to
 * the status endpoint. The index of the current lecture lives in App.videoPosition, which list
 * taps, the next and previous buttons and the end-of-playback listener all read and change. Both
 * requests share the resultCallback field, which is replaced just before each VolleyService is
 * built.
 */
package com.calvatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.calvatix.App;
import com.calvatix.R;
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

/**
 * Acts as the lecture adapter's listener, so a row tap can reach playVideo(model, position); the
 * adapter built in the response handler is also given its own lambda that records the position
 * first.
 */
public class CourseLecturesActivity2 extends AppCompatActivity implements CourseLectureAdapter.CourseLectureListener {
    private static final String TAG = "CourseLecturesActivity2";
    ScrollView nestedScrollView;
    RecyclerView rvCourseLectures;
    SimpleExoPlayer simpleExoPlayer;
    PlayerView playerView;
    ProgressBar progressBar;
    TextView tvCourseTitle, tvInstructorName;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView bt_fullscreen, exo_previous, exo_forwad;
    VolleyService mVolleyService;
    /**
     * Set by one of the two initCallback methods right before a VolleyService is constructed with
     * it; each service keeps the value it was passed, so reassigning this field for the status
     * request does not redirect the list request's reply.
     */
    private IResult resultCallback;
    String stringVideoUrl = "";
    boolean isFullScreen = false;
    /**
     * Stays null when the activity starts without extras; getParamsLecturesList then sends an
     * empty data object, since org.json drops a key put with a null value.
     */
    Integer courseID;
    private Gson gson = new Gson();
    CourseLectureAdapter courseLectureListAdapter;
    /**
     * Cleared just before each lecture-list request and refilled from the response; the same list
     * is passed to the adapter constructor and to setData.
     */
    ArrayList<CourseLectureList> courseLectureLists = new ArrayList<>();
    /**
     * Never changed in this class, so the first load always starts App.videoPosition at 0.
     */
    int currentPosition = 0;
    TextView tvNoData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_lectures2);
        // Hides the status bar for the whole activity; setUpVideoPlayer sets the same flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playerView = findViewById(R.id.playerView);
        progressBar = findViewById(R.id.progressBar);
        tvCourseTitle = findViewById(R.id.tvCourseTitle);
        tvInstructorName = findViewById(R.id.tvInstructorName);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        bt_fullscreen = playerView.findViewById(R.id.btnFullScreen);
        exo_previous = playerView.findViewById(R.id.exo_previous);
        exo_forwad = playerView.findViewById(R.id.exo_forwad);
        rvCourseLectures = findViewById(R.id.rvCourseLectures);
        tvNoData = findViewById(R.id.tvNoData);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // getInt yields 0 when the key is absent, so courseID is 0 rather than null when
            // extras exist without course_id.
            courseID = extras.getInt("course_id");
            stringVideoUrl = "https://video-courses.example/public/files/courses/video/" + extras.getString("course_video");

            // Stores the bare file name, not the full address built above, under lecture_video.
            Preference.getInstance(CourseLecturesActivity2.this).putString("lecture_video",extras.getString("course_video"));
        }
            // The list request goes out before the player is built, yet its success handler calls
            // playVideo, which needs simpleExoPlayer to exist by the time the response is handled.
            getCourseLecturesList();
            setUpVideoPlayer();

        //to open more info about course
        findViewById(R.id.tvMoreInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes courseID, possibly null, under the key courseID, which differs from the
                // course_id key this activity reads.
                startActivity(new Intent(CourseLecturesActivity2.this, MoreInfoActivity.class).putExtra("courseID", courseID));
            }
        });
    }

    /**
     * This entry point leaves App.videoPosition unchanged and simply loads the given lecture.
     */
    @Override
    public void playVideo(CourseLectureList model, Integer position) {
        getPlayVideo(model, position);
    }

    /**
     * Index-based entry used by next, previous and the end-of-playback listener; the lecture is
     * looked up in the adapter, and any exception from the lookup or from loading is printed and
     * swallowed.
     */
    public void playVideo(Integer position) {
        try {
            CourseLectureList lecture = courseLectureListAdapter.getItem(position);
            getPlayVideo(lecture, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; the player is kept, and onRestart resumes it by setting playWhenReady back
        // to true.
        simpleExoPlayer.setPlayWhenReady(false);
        simpleExoPlayer.getPlaybackState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when the activity returns from being stopped, not after a pause alone, so a
        // pause without a stop leaves playback paused.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.getPlaybackState();
    }

    /**
     * Builds a progressive source from the fixed video base address plus the lecture's file name,
     * so a file intro.mp4 is fetched from that base followed by intro.mp4, and prepare replaces
     * whatever was loaded before. Playback starts by itself because playWhenReady stays true
     * unless onPause cleared it. Every call also reports the lecture id to the status endpoint,
     * even when the same lecture is reloaded.
     */
    public void getPlayVideo(CourseLectureList model, Integer position) {
        Uri videoURI = Uri.parse("https://video-courses.example/public/files/courses/video/" + model.getVideo());
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoURI);
        simpleExoPlayer.prepare(mediaSource);
        setLectureStatus(model.getId());

    }


    /**
     * Builds a fresh player and wires the resize-mode labels, fullscreen toggle and lecture
     * stepping buttons. If a player already exists it is paused, stopped and rewound first, and
     * then the field is overwritten by the new instance.
     */
    public void setUpVideoPlayer() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.stop();
            simpleExoPlayer.seekTo(0);
        }
        TextView mode_fitToScreen = findViewById(R.id.modeFitToScreen);
        TextView mode_fitToWidth = findViewById(R.id.modeFitToWidth);
        TextView mode_fitToHeight = findViewById(R.id.modeFitToSHeight);
        TextView mode_zoom = findViewById(R.id.modeZoom);
        TextView mode_fill = findViewById(R.id.modeFill);
        // Each label switches how the video is scaled inside the player view; the choice lasts
        // until another label is tapped.
        mode_fitToScreen.setOnClickListener(view -> playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT));
        mode_fitToWidth.setOnClickListener(view -> playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH));
        mode_fitToHeight.setOnClickListener(view -> playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT));
        mode_zoom.setOnClickListener(view -> playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM));
        mode_fill.setOnClickListener(view -> playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL));
        LoadControl loadControl = new DefaultLoadControl();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive track selection with the default load control and bandwidth meter.
        simpleExoPlayer = new SimpleExoPlayer.Builder(CourseLecturesActivity2.this).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playerView.setPlayer(simpleExoPlayer);
        playerView.setKeepScreenOn(true);
        // Set once here; later prepare calls in getPlayVideo start playback as soon as buffering
        // finishes.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // The progress bar follows buffering: shown while buffering, hidden when ready,
                // and left as it is for the idle and ended states.
                if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {

                    progressBar.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_ENDED) {
                    // Auto-advance uses the same bound as next: with 4 lectures at position 2, 3 >
                    // 2 so lecture 3 plays; at position 3 nothing happens and, unlike next, no
                    // toast is shown.
                    if (courseLectureListAdapter != null) {
                        // move on to the next lecture when the current one finishes
                        if (courseLectureListAdapter.getItemCount() - 1 > App.getVideoPosition()) {
                            App.videoPosition = App.getVideoPosition() + 1;
                            playVideo(App.getVideoPosition());
                        }
                    }
                }
            }

            // The remaining callbacks are empty, so playback errors, track changes and seeks get
            // no handling here.
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {

            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onLoadingChanged(boolean b) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int i) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object o, int i) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        // isFullScreen is true while in landscape fullscreen. Hiding the scroll view and toolbar
        // leaves only the player visible, and showing them again restores portrait layout.
        bt_fullscreen.setOnClickListener(view -> {
            // The icon shows what the next tap will do: the exit icon while fullscreen, the enter
            // icon otherwise.
            if (isFullScreen) {
                bt_fullscreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                nestedScrollView.setVisibility(View.VISIBLE);
                collapsingToolbar.setVisibility(View.VISIBLE);
                isFullScreen = false;
            } else {
                bt_fullscreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                nestedScrollView.setVisibility(View.GONE);
                collapsingToolbar.setVisibility(View.GONE);
                isFullScreen = true;

            }
        });

        // These controls step through lectures via next and previous rather than seeking within
        // the current video.
        exo_forwad.setOnClickListener(view -> {
            next();
        });

        exo_previous.setOnClickListener(view -> {
            previous();
        });
    }

    /**
     * The callback must be set before the VolleyService is created because the service receives it
     * in its constructor; the request carries the course id form field and HomeActivity.TOKEN.
     */
    private void getCourseLecturesList() {
        initCallbackGetCourseLecturesList();
        mVolleyService = new VolleyService(resultCallback, CourseLecturesActivity2.this);
        mVolleyService.postStringRequest(CourseLecturesActivity2.this, "POST", "https://video-courses.example/api/users/course_lectures", getParamsLecturesList(), HomeActivity.TOKEN);
    }

    /**
     * Sent for each prepared lecture; it replaces mVolleyService and resultCallback, while an
     * earlier request keeps the callback its own service was given.
     */
    private void setLectureStatus(Integer lectureId) {
        initCallbackSetLectureStatus();
        mVolleyService = new VolleyService(resultCallback, CourseLecturesActivity2.this);
        mVolleyService.postStringRequest(CourseLecturesActivity2.this, "POST", "https://video-courses.example/api/users/video_status", getParamsSetLectureStatus(lectureId), HomeActivity.TOKEN);

    }

    /**
     * Clearing happens when the callback is built, that is before the request is sent, so a failed
     * or non-success reply leaves courseLectureLists empty.
     */
    private void initCallbackGetCourseLecturesList() {
        if (courseLectureLists != null) {
            courseLectureLists.clear();
        }

        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, String response) {
                JSONObject myResponse = null;
                try {
                    myResponse = new JSONObject(response);
                    // getString throws if response_status or response_msg is missing, which lands
                    // in the catch and the general error display, even for a success reply without
                    // a message.
                    String response_status = myResponse.getString("response_status");
                    String response_msg = myResponse.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {

                        // response_data is read as a string and parsed again, so it may arrive
                        // either as a nested object or as a JSON-encoded string of one.
                        String response_data = myResponse.getString("response_data");
                        JSONObject jsonObject = new JSONObject(response_data);
                        tvCourseTitle.setText(jsonObject.getString("course_title"));
                        tvInstructorName.setText(jsonObject.getString("Seller_name"));
                        JSONArray jsonArray = jsonObject.getJSONArray("Cources");
                        Log.d(TAG, "getLectures : " + jsonArray.toString());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is re-serialised and mapped by Gson onto
                            // CourseLectureList, so its field names must match that model; order
                            // follows the server array.
                            CourseLectureList courseLectureList = gson.fromJson(jsonArray.getJSONObject(i).toString(), CourseLectureList.class);
                            courseLectureLists.add(courseLectureList);
                        }
                        // The adapter is made only on the first successful load, and its lambda
                        // records the tapped position in App.videoPosition before playing. Later
                        // loads hand it the refilled list through setData and do not restart
                        // playback.
                        if (courseLectureListAdapter == null) {
                            courseLectureListAdapter = new CourseLectureAdapter(courseLectureLists, CourseLecturesActivity2.this, (model, position) -> {
                                App.videoPosition = position;
                                playVideo(model, App.videoPosition);
                            });
                            // The first load resets the shared index to currentPosition, which is
                            // 0, and starts lecture 0; with an empty list nothing is prepared and
                            // the player stays idle.
                            App.videoPosition = currentPosition;
                            if (!courseLectureLists.isEmpty()) {
                                playVideo(courseLectureLists.get(0), App.getVideoPosition());
                            }
                        } else {
                            courseLectureListAdapter.setData(courseLectureLists);
                        }
                        // A new layout manager and the same adapter are attached on every
                        // successful load.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(CourseLecturesActivity2.this);
                        rvCourseLectures.setLayoutManager(layoutManager);
                        rvCourseLectures.setAdapter(courseLectureListAdapter);
                        // getInt and getString throw if a key is missing. The catch below then
                        // skips the preference writes and the no-data message, although the list
                        // is already shown, and shows the general error.
                        Integer course_id = jsonObject.getInt("course_id");
                        String course_title = jsonObject.getString("course_title");
                        String instructor = jsonObject.getString("Seller_name");
                        String thumbnail= jsonObject.getString("course_image");
                        Preference.getInstance(CourseLecturesActivity2.this).putString("course_id", String.valueOf(course_id));
                        Preference.getInstance(CourseLecturesActivity2.this).putString("video_title", course_title);
                        Preference.getInstance(CourseLecturesActivity2.this).putString("video_desc", instructor);
                        Preference.getInstance(CourseLecturesActivity2.this).putString("course_img", thumbnail);

                        // The empty message is set only when the whole success path above ran
                        // without throwing.
                        if (courseLectureLists.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.there_is_no_lectures_list);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            Log.d(TAG, "getLectuesList  " + courseLectureLists.toString());
                        }

                    } else {
                        // Non-success replies show the server's message and leave the list as
                        // cleared.
                        Utils.dialog(CourseLecturesActivity2.this, response_msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.getErrors(CourseLecturesActivity2.this, e.toString());
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CourseLecturesActivity2.this, error.toString());
            }
        };
    }

    /**
     * Status replies are checked only for failure: a non-success status shows response_msg in a
     * toast, malformed JSON is only printed, and network errors go to Utils.getErrors.
     */
    private void initCallbackSetLectureStatus() {

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                JSONObject myResponse = null;
                try {
                    myResponse = new JSONObject(response);
                    String response_status = myResponse.getString("response_status");
                    if (!response_status.equalsIgnoreCase("success")) {
                        String response_msg = myResponse.getString("response_msg");
                        Toast.makeText(CourseLecturesActivity2.this, "" + response_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CourseLecturesActivity2.this, error.toString());
            }
        };

    }

    /**
     * Both parameter builders wrap a one-key JSON object in a single form field named data;
     * courseID 12 gives data={"course_id":12}, and a null courseID gives data={}.
     */
    private Map<String, String> getParamsLecturesList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("course_id", courseID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", jsonObject.toString());
        return params;
    }

    /**
     * Same shape with the lecture id under id, so lecture 7 gives data={"id":7}.
     */
    private Map<String, String> getParamsSetLectureStatus(Integer lectureId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", lectureId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", jsonObject.toString());
        return params;
    }

    /**
     * Steps forward only while a later lecture exists: with 3 lectures the index moves 0 to 1 to
     * 2, and at 2 the check 2 > 2 fails and a no-video toast is shown instead. The shared index is
     * advanced before playVideo runs, so it changes even if loading then throws.
     */
    void next() {
        if (courseLectureListAdapter != null) {
            if (courseLectureListAdapter.getItemCount() - 1 > App.getVideoPosition()) {
                try {
                    App.videoPosition = App.getVideoPosition() + 1;
                    playVideo(App.getVideoPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getString(R.string.no_video_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_video_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps back only from an index of 1 or more that is still inside the list: with 3 lectures at
     * index 2 it moves to 1; at 0, or with an index past the list end, it shows the no-video
     * toast.
     */
    void previous() {
        if (courseLectureListAdapter != null) {
            if (App.getVideoPosition() > 0 && courseLectureListAdapter.getItemCount() > App.getVideoPosition()) {
                try {
                    App.videoPosition = App.getVideoPosition() - 1;
                    playVideo(App.getVideoPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getString(R.string.no_video_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_video_found), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap outside the focused text field drops its focus and hides the keyboard; the event
        // is always passed on, so the tap still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
