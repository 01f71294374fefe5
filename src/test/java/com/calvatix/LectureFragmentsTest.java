/*
 * Checks LecturesFragment and MoreInfoFragment on their own, each attached to a bare
 * AppCompatActivity with a "course_id" argument, against the test server after signing in. host()
 * sets the arguments before adding the fragment. commitNow runs the transaction synchronously, so
 * getView() is usable as soon as host() returns. The share and About checks reuse
 * MoreInfoTest.TITLE and MoreInfoTest.assertAbout, so the fragments are held to the same course 1
 * values as their activities.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.AboutCourseActivity;
import com.calvatix.fragment.LecturesFragment;
import com.calvatix.fragment.MoreInfoFragment;
import com.calvatix.utility.Preference;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** LecturesFragment and MoreInfoFragment, hosted in a plain activity with a "course_id" argument. */
@RunWith(RobolectricTestRunner.class)
public class LectureFragmentsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
        TestSupport.signIn(app, "asha@learn.example", "password1");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Returns the host so a test can read the intents it starts.
     */
    private static AppCompatActivity host(Fragment fragment, int courseId) {
        Bundle args = new Bundle();
        args.putInt("course_id", courseId);
        fragment.setArguments(args);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // android.R.id.content is the activity's root content container. commitNow, unlike commit,
        // does not wait for a later looper pass.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void lecturesFragmentListsTheCourseAndStoresItsResumeValues() throws Exception {
        LecturesFragment fragment = new LecturesFragment();
        host(fragment, 1);
        RecyclerView list = fragment.getView().findViewById(R.id.rvCourseLectures);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The wait needs exactly 3 children, because course 1 has three lectures and all of
            // them must be laid out before rows are read.
            return list.getAdapter() != null && list.getChildCount() == 3;
        });
        String[] titles = {"Installing the JDK", "Hello, World", "Variables and types"};
        for (int i = 0; i < titles.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvCourseLecture)).getText().toString());
            // The number column is 1-based, so row 0 shows "1" and row 2 shows "3".
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.tvVideoCountNo)).getText().toString());
        }
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tvNoData).getVisibility());
        // Loading the list also stores the course's resume values in the Preference singleton.
        // course_id is kept as the string "1".
        Preference preference = Preference.getInstance(app);
        assertEquals("1", preference.getString("course_id"));
        assertEquals("Java Programming for Beginners", preference.getString("video_title"));
        assertEquals("Maria Lopez", preference.getString("video_desc"));
        assertEquals("java_beginners.png", preference.getString("course_img"));
    }

    @Test
    public void moreInfoFragmentSharesAndOpensAbout() throws Exception {
        MoreInfoFragment fragment = new MoreInfoFragment();
        AppCompatActivity host = host(fragment, 1);
        // A one-element array lets the lambda hand the last intent back out.
        Intent[] share = new Intent[1];
        TestSupport.waitFor(() -> {
            // The course info arrives later. The share is tapped on every check until its text
            // starts with TITLE, because earlier taps share empty values. Each tap's intent is
            // consumed by getNextStartedActivity.
            fragment.getView().findViewById(R.id.tvShareCourse).performClick();
            share[0] = shadowOf(host).getNextStartedActivity();
            return share[0].getStringExtra(Intent.EXTRA_TEXT).startsWith(MoreInfoTest.TITLE);
        });
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        // The share text is the title, " \n", the instructor name, " \n", then the instructor
        // image URL.
        assertEquals(MoreInfoTest.TITLE + " \nMaria Lopez \nhttps://learning-portal.example/public/files/users/small/maria.png", share[0].getStringExtra(Intent.EXTRA_TEXT));

        fragment.getView().findViewById(R.id.tvAboutCourse).performClick();
        Intent aboutIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutCourseActivity.class.getName(), aboutIntent.getComponent().getClassName());
        // The image URL travels in the About intent's "seller_img" extra, which assertAbout
        // checks.
        MoreInfoTest.assertAbout(Robolectric.buildActivity(AboutCourseActivity.class, aboutIntent).setup().get(),
                "https://learning-portal.example/public/files/users/small/maria.png", aboutIntent);
    }

    @Test
    public void unknownCourseShowsTheServerMessageInEach() throws Exception {
        for (Fragment fragment : new Fragment[]{new LecturesFragment(), new MoreInfoFragment()}) {
            // Reset for each fragment, so the wait only sees a dialog raised by this one and not
            // the previous fragment's.
            ShadowDialog.reset();
            // The server rejects course 99 with "Course not found", and each fragment must show
            // that message in its dialog.
            host(fragment, 99);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("Course not found",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        }
    }
}
