/*
 * Exercises CourseLecturesActivity2 for course 1 end to end. It covers the lecture list, which
 * lecture ExoPlayer has loaded, the next and previous buttons, moving on when a lecture ends,
 * fullscreen, resize modes, the stored resume values and the watched status the server keeps.
 * open() builds the activity and keeps its player in a field for tearDown to release; a test that
 * opens a second activity releases the first player itself before the field is replaced.
 * statuses() queries the server directly with HomeActivity.TOKEN, so it sees what the app's own
 * calls changed. App.getVideoPosition is read as the 0-based index of the lecture in play.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.MoreInfoActivity;
import com.calvatix.utility.Preference;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lectures player of a course asha owns. */
@RunWith(RobolectricTestRunner.class)
public class LecturesPlayerTest {
    private Context app;
    /**
     * Holds the player of the activity opened most recently by open().
     */
    private SimpleExoPlayer player;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
        TestSupport.signIn(app, "asha@learn.example", "password1");
    }

    @After
    public void tearDown() {
        // Null only if a test fails before open() assigns the field.
        if (player != null) {
            player.release();
        }
        TestSupport.stopServer();
    }

    private CourseLecturesActivity2 open(int courseId) {
        Intent intent = new Intent(app, CourseLecturesActivity2.class)
                .putExtra("course_id", courseId).putExtra("course_video", "java_beginners_intro.mp4");
        CourseLecturesActivity2 activity = Robolectric.buildActivity(CourseLecturesActivity2.class, intent).setup().get();
        // The cast gives access to setMediaSource and prepare, which the player test uses to end a
        // lecture early.
        player = (SimpleExoPlayer) activity.<PlayerView>findViewById(R.id.playerView).getPlayer();
        return activity;
    }

    /** Waits for the list, letting frames pass so that the RecyclerView is laid out. */
    private static RecyclerView waitForList(CourseLecturesActivity2 activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvCourseLectures);
        TestSupport.waitFor(() -> {
            // Idles 20 ms of virtual time per check, so the list's response and layout can run
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getAdapter() != null && list.getChildCount() > 0;
        });
        return list;
    }

    private String playing() {
        // Returns the last path segment of the loaded media item's URI, for example
        // "java_b_3.mp4".
        return player.getCurrentMediaItem().playbackProperties.uri.getLastPathSegment();
    }

    /** The row at position, scrolled into view (the list scrolls inside its small screen area). */
    private static RecyclerView.ViewHolder row(CourseLecturesActivity2 activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvCourseLectures);
        // Only laid-out rows have holders, so the row is scrolled to first and given 50 ms of
        // looper time to lay out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position);
    }

    private static boolean watchedOnRow(CourseLecturesActivity2 activity, int position) {
        return row(activity, position).itemView.findViewById(R.id.ivWatch).getVisibility() == View.VISIBLE;
    }

    /** The server's video_status of each lecture of course 1, as course_lectures answers it. */
    private static String statuses() {
        try {
            // The lectures sit under response_data in the "Cources" array, spelled as the server
            // sends it.
            JSONArray lectures = TestSupport.call("course_lectures", HomeActivity.TOKEN, "{\"course_id\":1}")
                    .getJSONObject("response_data").getJSONArray("Cources");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < lectures.length(); i++) {
                // Joins the statuses in list order with commas, for example "Watched,Not
                // watched,Not watched".
                out.append(i > 0 ? "," : "").append(lectures.getJSONObject(i).getString("video_status"));
            }
            return out.toString();
        } catch (Exception e) {
            // Any JSON or call failure becomes a test failure, so statuses() can be used as a
            // plain expression inside wait conditions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void playsTheCourseLectures() throws Exception {
        CourseLecturesActivity2 activity = open(1);
        waitForList(activity);
        assertEquals("Java Programming for Beginners", activity.<TextView>findViewById(R.id.tvCourseTitle).getText().toString());
        assertEquals("Maria Lopez", activity.<TextView>findViewById(R.id.tvInstructorName).getText().toString());
        assertEquals("Hello, World", ((TextView) row(activity, 1).itemView.findViewById(R.id.tvCourseLecture)).getText().toString());
        // The first lecture is prepared and marked watched.
        assertEquals("java_b_1.mp4", playing());
        // Opening marks the first lecture watched on the server. The update is asynchronous, hence
        // the wait.
        TestSupport.waitFor(() -> statuses().equals("Watched,Not watched,Not watched"));

        // A tap plays that lecture; the server then has it watched.
        row(activity, 2).itemView.performClick();
        // Adapter position 2 plays java_b_3.mp4: positions start at 0, while the file numbers
        // start at 1.
        assertEquals("java_b_3.mp4", playing());
        assertEquals(2, App.getVideoPosition());
        assertTrue(watchedOnRow(activity, 2));
        TestSupport.waitFor(() -> statuses().equals("Watched,Not watched,Watched"));

        // Next at the last lecture: toast; previous goes back through the list to the toast at the start.
        View controller = activity.findViewById(R.id.playerView);
        // On the last lecture, the forward control only toasts no_video_found and keeps the
        // current lecture.
        controller.findViewById(R.id.exo_forwad).performClick();
        assertEquals(app.getString(R.string.no_video_found), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the later null check only sees toasts from clicks that follow.
        ShadowToast.reset();
        controller.findViewById(R.id.exo_previous).performClick();
        assertEquals("java_b_2.mp4", playing());
        controller.findViewById(R.id.exo_previous).performClick();
        assertEquals("java_b_1.mp4", playing());
        // Stepping back within the list shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.findViewById(R.id.exo_previous).performClick();
        // Previous on the first lecture toasts, the same way next did on the last.
        assertEquals(app.getString(R.string.no_video_found), ShadowToast.getTextOfLatestToast());
        controller.findViewById(R.id.exo_forwad).performClick();
        assertEquals("java_b_2.mp4", playing());
        // Forward from index 0 lands on index 1, java_b_2.mp4.
        assertEquals(1, App.getVideoPosition());

        // The end of a lecture moves on to the next one.
        player.setMediaSource(new SilenceMediaSource(100_000));
        player.prepare();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return App.getVideoPosition() == 2;
        });
        assertEquals("java_b_3.mp4", playing());

        // Fullscreen turns to landscape and hides the list; again turns back.
        View fullScreen = controller.findViewById(R.id.btnFullScreen);
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.nestedScrollView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.collapsingToolbar).getVisibility());
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nestedScrollView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collapsingToolbar).getVisibility());

        // Resize modes.
        PlayerView playerView = activity.findViewById(R.id.playerView);
        // Each pair is a resize option's view id and the AspectRatioFrameLayout mode the player
        // view must take after it is clicked.
        int[][] modes = {
                {R.id.modeFitToWidth, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH},
                {R.id.modeFitToSHeight, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT},
                {R.id.modeZoom, AspectRatioFrameLayout.RESIZE_MODE_ZOOM},
                {R.id.modeFill, AspectRatioFrameLayout.RESIZE_MODE_FILL},
                {R.id.modeFitToScreen, AspectRatioFrameLayout.RESIZE_MODE_FIT}};
        for (int[] mode : modes) {
            activity.findViewById(mode[0]).performClick();
            assertEquals(mode[1], playerView.getResizeMode());
        }

        // The resume card's values.
        Preference preference = Preference.getInstance(app);
        assertEquals("1", preference.getString("course_id"));
        assertEquals("java_beginners.png", preference.getString("course_img"));
        assertEquals("Java Programming for Beginners", preference.getString("video_title"));
        assertEquals("Maria Lopez", preference.getString("video_desc"));
        // lecture_video keeps the intent's course_video value, not the lecture in play
        // (java_b_3.mp4 at this point).
        assertEquals("java_beginners_intro.mp4", preference.getString("lecture_video"));

        // More info.
        activity.findViewById(R.id.tvMoreInfo).performClick();
        Intent moreInfo = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreInfoActivity.class.getName(), moreInfo.getComponent().getClassName());
        // MoreInfoActivity receives the id under "courseID", not "course_id".
        assertEquals(1, moreInfo.getIntExtra("courseID", 0));
        // Released here because the next open() replaces the player field, and tearDown releases
        // only the newer player.
        player.release();

        // Loaded again, the list shows the watched markers the server keeps.
        CourseLecturesActivity2 again = open(1);
        waitForList(again);
        // A fresh activity reads the watched markers from the server. Rows 1 and 2 were watched
        // during this test.
        assertTrue(watchedOnRow(again, 1));
        assertTrue(watchedOnRow(again, 2));
    }

    @Test
    public void aRecycledRowShowsTheWatchedMarkOfItsOwnLecture() throws Exception {
        // Marks the lecture with id 13 watched on the server before the activity loads.
        // Afterwards, position 2 is expected to show the mark and position 1 not.
        TestSupport.call("video_status", HomeActivity.TOKEN, "{\"id\":13}");
        RecyclerView list = waitForList(open(1));
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder created outside the list and bound to two positions in turn acts like a
        // recycled row. The second bind must hide a mark the first one showed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ivWatch).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ivWatch).getVisibility());
    }

    @Test
    public void refusedOrUnreachableCourseLeavesNothingToPlay() throws Exception {
        // The server refuses course 99, so the list stays empty.
        CourseLecturesActivity2 activity = open(99);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Course not found", dialogText());
        View controller = activity.findViewById(R.id.playerView);
        controller.findViewById(R.id.exo_forwad).performClick();
        assertEquals(app.getString(R.string.no_video_found), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        controller.findViewById(R.id.exo_previous).performClick();
        assertEquals(app.getString(R.string.no_video_found), ShadowToast.getTextOfLatestToast());
        // With no lectures, next and previous only toast, and nothing is ever loaded into the
        // player.
        assertNull(player.getCurrentMediaItem());
        player.release();

        // The dialog shadow is reset, so the wait below only matches the dialog raised after the
        // server is gone.
        TestSupport.stopServer();
        ShadowDialog.reset();
        // The field now refers to this new activity's player, which tearDown releases.
        open(1);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No connection to the server. Please check your internet connection and try again.", dialogText());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }
}
