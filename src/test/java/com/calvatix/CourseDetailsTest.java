/*
 * Exercises the course details screen and the video player under Robolectric against a local
 * server. The details helper builds the screen for course 1 with its intro video and waits for the
 * content list. The started helper clicks a view, waits for any start and returns its Intent, and
 * serverList asks the server whether a course id is in a named list. A signed-in test checks the
 * cart, wish list, buy, share, instructor and video actions, while a guest test expects Welcome
 * for every account action. The player test follows ExoPlayer from setup to release.
 */
package com.calvatix;

import static com.calvatix.HomeTabsTest.count;
import static com.calvatix.HomeTabsTest.opened;
import static com.calvatix.HomeTabsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.CheckoutActivity;
import com.calvatix.activity.CourseDetailsActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.InstructorDetailActivity;
import com.calvatix.activity.PlayVideoActivity;
import com.calvatix.activity.WelcomeActivity;
import com.calvatix.utility.Preference;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.ui.PlayerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Course details and the video player. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {
    /**
     * The screen puts this base in front of a video file name, so java_b_2.mp4 becomes this base
     * plus that name.
     */
    private static final String VIDEOS = "https://courses.example/public/files/courses/video/";
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private CourseDetailsActivity details() throws Exception {
        CourseDetailsActivity screen = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent(context, CourseDetailsActivity.class).putExtra("course_id", 1)
                        .putExtra("video", "java_beginners_intro.mp4")).setup().get();
        // Only the content list is waited on, and its rows hold the lectures.
        TestSupport.waitFor(() -> count(screen.findViewById(R.id.rvCourseContent)) >= 0);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return screen.<TextView>findViewById(id).getText().toString();
    }

    private static void waitForDialog(String message) throws Exception {
        // Both showing and the exact text must match, so an earlier dialog with another message
        // does not end the wait.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString()));
    }

    private static Intent started(Activity screen, int clicked, Class<?> expected) throws Exception {
        screen.findViewById(clicked).performClick();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // peekNextStartedActivity does not take the Intent from the queue, so opened or
        // getNextStartedActivity can still read it; a null class returns the raw Intent, as for
        // sharing.
        return expected == null ? shadowOf(screen).getNextStartedActivity() : opened(screen, expected);
    }

    private static boolean serverList(String endpoint, int courseId) throws Exception {
        return TestSupport.call(endpoint, HomeActivity.TOKEN, null).getJSONArray("response_data").toString()
                .contains("\"id\":" + courseId + ",");
    }

    @Test
    public void courseDetailsCartWishBuyShareInstructorAndVideos() throws Exception {
        TestSupport.signIn(context, "ben@learn.example", "password2");
        Preference.getInstance(context).putString("cart_count", "0"); // as the Featured tab leaves it
        // Ben is signed in and the badge starts at 0, so one add makes it read 1.
        CourseDetailsActivity screen = details();
        assertEquals("Java Programming for Beginners", text(screen, R.id.tvCourseTitle));
        assertEquals("Development > Programming Languages", text(screen, R.id.tvCategoryName));
        assertTrue(text(screen, R.id.tvCourseAmount).endsWith("499"));
        assertEquals(3, count(screen.findViewById(R.id.rvCourseContent)));

        screen.findViewById(R.id.tvAddToCart).performClick();
        // The dialog must be dismissed before the badge and the Go to cart button are checked.
        waitForDialog(context.getString(R.string.added_to_cart_successfully));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals("1", text(screen, R.id.toolbar_badge_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvGoToCart).getVisibility());
        assertTrue(serverList("cart", 1));
        started(screen, R.id.tvGoToCart, CartListActivity.class);

        screen.findViewById(R.id.tvAddToWishList).performClick();
        // The label changes to wishlisted at the click, before the dialog appears.
        assertEquals(context.getString(R.string.wishlisted), text(screen, R.id.tvAddToWishList));
        waitForDialog(context.getString(R.string.added_to_wish_list));
        assertTrue(serverList("Wishlist", 1));

        // Buy Now passes this course's id as courseID, the extra CheckoutActivity reads.
        assertEquals(1, started(screen, R.id.btnBuyNow, CheckoutActivity.class).getIntExtra("courseID", 0));
        Intent sharing = started(screen, R.id.ivShareCourse, null);
        assertEquals(Intent.ACTION_SEND, sharing.getAction());
        String share = sharing.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(share, share.startsWith("Java Programming for Beginners \n") && share.contains("Maria Lopez")
                && share.endsWith("/courses/full/java_beginners.png"));
        assertEquals(1, started(screen, R.id.tvInstructorProfile, InstructorDetailActivity.class).getIntExtra("instructor_id", 0));
        // The intro video comes from the video extra given to details, with the VIDEOS base in
        // front.
        assertEquals(VIDEOS + "java_beginners_intro.mp4",
                started(screen, R.id.ivPlayVideo, PlayVideoActivity.class).getStringExtra("video_url"));

        // Row 1 of the content list plays the second lecture file.
        row(screen.findViewById(R.id.rvCourseContent), 1).performClick();
        Intent lecture = opened(screen, PlayVideoActivity.class);
        assertEquals(VIDEOS + "java_b_2.mp4", lecture.getStringExtra("video_url"));

        // Opened again, the course is already in the cart.
        CourseDetailsActivity again = details();
        again.findViewById(R.id.tvAddToCart).performClick();
        waitForDialog(context.getString(R.string.already_in_cart));
    }

    @Test
    public void guestMeetsWelcomeForEveryAccountAction() throws Exception {
        // With no sign-in, each of these six views opens WelcomeActivity instead of acting.
        CourseDetailsActivity screen = details();
        for (int id : new int[]{R.id.tvAddToCart, R.id.tvGoToCart, R.id.tvAddToWishList, R.id.btnBuyNow, R.id.btnBuyNow_s, R.id.rlCart}) {
            started(screen, id, WelcomeActivity.class);
        }
    }

    private static boolean volumeReceiverRegistered() {
        ShadowApplication app = shadowOf((Application) ApplicationProvider.getApplicationContext());
        // The player's volume receiver is found by the intent action it listens for.
        return app.getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("android.media.VOLUME_CHANGED_ACTION"));
    }

    @Test
    public void playVideoPreparesTheGivenUrlAndReleasesThePlayerOnClose() throws Exception {
        // The URL points at the local server, so the fetch succeeds.
        String url = TestSupport.server.url() + "/public/files/courses/video/java_b_1.mp4";
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(context, PlayVideoActivity.class).putExtra("video_url", url)).setup();
        Player player = controller.get().<PlayerView>findViewById(R.id.playerView).getPlayer();
        assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
        // The player is set to start playing as soon as it is ready.
        assertTrue(player.getPlayWhenReady());

        // The stand-in's placeholder bytes are fetched from that URL but are no media (decoding needs a device).
        for (int i = 0; i < 200 && player.getPlayerError() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(player.getPlayerError()),
                player.getPlayerError().getSourceException() instanceof UnrecognizedInputFormatException);

        assertTrue(volumeReceiverRegistered());
        // Pause and stop turn playWhenReady off while the player is still alive.
        controller.pause().stop();
        assertEquals(false, player.getPlayWhenReady());
        // Destroying the activity must unregister the volume receiver.
        controller.destroy();
        assertTrue("released", !volumeReceiverRegistered());
    }
}
