/*
 * Opens MoreInfoActivity for course 1 and checks its share intent, the About course screen it
 * starts and that screen's back button. It also checks the server's message for an unknown course.
 * TITLE and assertAbout are package-visible, so LectureFragmentsTest holds MoreInfoFragment to the
 * same course 1 values.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.AboutCourseActivity;
import com.calvatix.activity.MoreInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** More info about a course (share, about) and the About course screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreInfoTest {
    /**
     * The course title, a blank line, then the level "Beginner". It is the start of every expected
     * share text and the About screen's title.
     */
    static final String TITLE = "Java Programming for Beginners\n\nBeginner";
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

    @Test
    public void moreInfoSharesAndShowsAboutTheCourse() throws Exception {
        MoreInfoActivity moreInfo = Robolectric.buildActivity(MoreInfoActivity.class,
                new Intent(app, MoreInfoActivity.class).putExtra("courseID", 1)).setup().get();
        // The course's info arrives from the server; until then share sends empty values.
        Intent[] share = new Intent[1];
        // Share is tapped on each check until the server's info has arrived. Each tap's intent is
        // taken off the queue.
        TestSupport.waitFor(() -> {
            moreInfo.findViewById(R.id.tvShareCourse).performClick();
            share[0] = shadowOf(moreInfo).getNextStartedActivity();
            return share[0].getStringExtra(Intent.EXTRA_TEXT).startsWith(TITLE);
        });
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        assertEquals("text/*", share[0].getType());
        assertEquals(TITLE + " \nMaria Lopez \nhttps://learning.example/public/files/users/small/maria.png", share[0].getStringExtra(Intent.EXTRA_TEXT));

        moreInfo.findViewById(R.id.tvAboutCourse).performClick();
        Intent aboutIntent = shadowOf(moreInfo).getNextStartedActivity();
        assertEquals(AboutCourseActivity.class.getName(), aboutIntent.getComponent().getClassName());
        // AboutCourseActivity takes the id as "course_id", unlike the "courseID" extra that
        // MoreInfoActivity reads.
        assertEquals(1, aboutIntent.getIntExtra("course_id", 0));
        AboutCourseActivity about = Robolectric.buildActivity(AboutCourseActivity.class, aboutIntent).setup().get();
        assertAbout(about, "https://learning.example/public/files/users/small/maria.png", aboutIntent);
        about.findViewById(R.id.ivBack).performClick();
        // The back arrow finishes the About screen.
        assertTrue(about.isFinishing());
    }

    /** What the About course screen shows for course 1. */
    static void assertAbout(AboutCourseActivity about, String image, Intent intent) {
        // Only course 1 values are expected here, so callers must have opened course 1.
        assertEquals(TITLE, about.<TextView>findViewById(R.id.tvCourseTitle).getText().toString());
        assertEquals("Maria Lopez", about.<TextView>findViewById(R.id.tvName).getText().toString());
        assertEquals("Senior Java Developer", about.<TextView>findViewById(R.id.tvDepartment).getText().toString());
        // trim() removes surrounding whitespace from the description before comparing.
        assertEquals("Variables, loops, methods and classes, with small exercises after every lecture.",
                about.<TextView>findViewById(R.id.tvCourseDesc).getText().toString().trim());
        // The image is checked on the intent that started the screen, not on a view.
        assertEquals(image, intent.getStringExtra("seller_img"));
    }

    @Test
    public void unknownCourseShowsTheServerMessage() throws Exception {
        // No reference is kept: the outcome is read from the dialog shadow once the server's
        // refusal arrives.
        Robolectric.buildActivity(MoreInfoActivity.class, new Intent(app, MoreInfoActivity.class).putExtra("courseID", 99)).setup();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Course not found",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
    }
}
