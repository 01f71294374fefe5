/*
 * Exercises the category screen and the instructor profile under Robolectric against a local
 * server that TestSupport starts before each test and stops after it. Each test builds the
 * activity with its intent extras and waits with TestSupport.waitFor until the lists or the dialog
 * have been filled from the server's answers. It then checks texts, row counts and visibility
 * through the count, rows and row helpers shared with HomeTabsTest. Clicks are judged by the
 * Intent that opened returns for the expected activity class, and that next screen is never built.
 */
package com.calvatix;

import static com.calvatix.HomeTabsTest.count;
import static com.calvatix.HomeTabsTest.opened;
import static com.calvatix.HomeTabsTest.row;
import static com.calvatix.HomeTabsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.CategoryWiseDataActivity;
import com.calvatix.activity.CourseDetailsActivity;
import com.calvatix.activity.InstructorDetailActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The category screen and the instructor profile. */
@RunWith(RobolectricTestRunner.class)
public class CategoryInstructorTest {
    /**
     * The application context builds every launching Intent and resolves the string resources that
     * the assertions compare against.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built, so the requests a screen makes once it is set up
        // have a server to answer them.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so the server is stopped either
        // way.
        TestSupport.stopServer();
    }

    private CategoryWiseDataActivity category(String id, String name) {
        // setup() drives the activity through create, start and resume, so the returned screen has
        // already started loading its sections.
        return Robolectric.buildActivity(CategoryWiseDataActivity.class, new Intent(context, CategoryWiseDataActivity.class)
                .putExtra("category_id", id).putExtra("category_name", name)).setup().get();
    }

    /** Whether a view showing that string is visible (findViewsWithText skips hidden views). */
    private static boolean shown(android.app.Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        // The text is resolved from the resource id, so the check follows whatever string the
        // resources hold rather than a fixed English label.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static String text(android.app.Activity screen, int id) {
        // The type witness makes findViewById return a TextView, and a missing id makes this throw
        // a NullPointerException rather than return empty text.
        return screen.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void categoryShowsItsSectionsAndOpensSubCategoryAndInstructor() throws Exception {
        CategoryWiseDataActivity screen = category("1", "Development");
        RecyclerView courses = screen.findViewById(R.id.rvCategoryWiseList);
        RecyclerView subs = screen.findViewById(R.id.rvSubCategoryList);
        RecyclerView instructors = screen.findViewById(R.id.rvInstructorList);
        RecyclerView all = screen.findViewById(R.id.rvCoursesListAll);
        // All four lists sit in one condition, so no assertion below reads a list until every
        // section has passed count's check.
        TestSupport.waitFor(() -> count(courses) >= 0 && count(subs) >= 0 && count(instructors) >= 0 && count(all) >= 0);

        assertEquals("Development", text(screen, R.id.tvCategoryName));
        // Development has five courses, and the same five appear again in the full course list
        // checked a few lines below.
        assertEquals(5, count(courses));
        assertTrue(rows(courses).contains("JavaScript for the Web"));
        assertEquals(2, count(subs));
        // In the expected string the row index comes first, followed by a colon, and each text
        // ends with a bar, so Programming Languages is row 0.
        assertTrue(rows(subs).contains("0:Programming Languages|"));
        assertEquals(3, count(instructors));
        // The trailing comment says the instructor with the most students comes first, so David
        // Kim must be row 0 with his position right after his name.
        assertTrue(rows(instructors).startsWith("0:David Kim|Data Analyst|")); // most students first
        assertEquals(5, count(all));
        // Every section here has data, so all four empty-state messages must stay GONE.
        for (int id : new int[]{R.id.tvNoCoursesFound, R.id.tvCategoryFound, R.id.tvNoInstructorFound, R.id.tvCoursesNotFound}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        assertTrue(shown(screen, R.string.label_sub_categories) && shown(screen, R.string.label_top_instructors));
        // Whichever answer comes last, the instructor answer leaves the sub-category views alone.
        for (int i = 0; i < 8; i++) {
            // Each pass builds a new Business screen, which gives the sub-category and instructor
            // answers more chances to arrive in either order.
            CategoryWiseDataActivity again = category("2", "Business");
            RecyclerView againSubs = again.findViewById(R.id.rvSubCategoryList);
            RecyclerView againInstructors = again.findViewById(R.id.rvInstructorList);
            // The pass waits until both lists have rows, so the visibility check runs after both
            // answers are in.
            TestSupport.waitFor(() -> count(againSubs) > 0 && count(againInstructors) > 0);
            assertEquals(View.GONE, again.findViewById(R.id.tvSubCategory).getVisibility());
        }

        // Row 1 of the sub-category list is Web Development, and clicking it opens the same
        // activity again with the sub-category's id 5 and its name.
        row(subs, 1).performClick();
        Intent sub = opened(screen, CategoryWiseDataActivity.class);
        assertEquals("5", sub.getStringExtra("category_id"));
        assertEquals("Web Development", sub.getStringExtra("category_name"));

        // The click goes to linearMain inside the row rather than to the row itself, so that child
        // view must carry the listener.
        row(instructors, 0).findViewById(R.id.linearMain).performClick();
        Intent instructor = opened(screen, InstructorDetailActivity.class);
        // The default of 0 makes the check fail if the extra is missing, and David Kim in row 0
        // carries id 2.
        assertEquals(2, instructor.getIntExtra("instructor_id", 0));
    }

    @Test
    public void emptySubCategoryShowsEachSectionsMessage() throws Exception {
        // Category 9 has nothing in any section, so every empty-state message must appear.
        CategoryWiseDataActivity screen = category("9", "User Experience");
        TextView noCourses = screen.findViewById(R.id.tvNoCoursesFound);
        TextView noSubs = screen.findViewById(R.id.tvCategoryFound);
        TextView noInstructors = screen.findViewById(R.id.tvNoInstructorFound);
        TextView noneAtAll = screen.findViewById(R.id.tvCoursesNotFound);
        // The wait ends only once all four messages are visible, which means every request has
        // been answered.
        TestSupport.waitFor(() -> noCourses.getVisibility() == View.VISIBLE && noSubs.getVisibility() == View.VISIBLE
                && noInstructors.getVisibility() == View.VISIBLE && noneAtAll.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.no_courses_list), noCourses.getText().toString());
        assertEquals(context.getString(R.string.no_sub_category_list), noSubs.getText().toString());
        assertEquals(context.getString(R.string.no_instructor_list), noInstructors.getText().toString());
        // The full-list message and the course-list message both use no_courses_list.
        assertEquals(context.getString(R.string.no_courses_list), noneAtAll.getText().toString());
        // With no courses the course list is hidden, yet both section headings stay shown, as the
        // next line checks.
        assertEquals(View.GONE, screen.findViewById(R.id.rvCategoryWiseList).getVisibility());
        assertTrue(shown(screen, R.string.label_sub_categories) && shown(screen, R.string.label_top_instructors));
    }

    @Test
    public void instructorProfileShowsDetailsCoursesAndShares() throws Exception {
        // Instructor 1 is Maria Lopez, built straight from an Intent with no category screen
        // before it.
        InstructorDetailActivity screen = Robolectric.buildActivity(InstructorDetailActivity.class,
                new Intent(context, InstructorDetailActivity.class).putExtra("instructor_id", 1)).setup().get();
        RecyclerView courses = screen.findViewById(R.id.rvInstructorCoursesList);
        TestSupport.waitFor(() -> count(courses) >= 0);

        assertEquals("Maria Lopez", text(screen, R.id.tvInstructorName));
        assertEquals("Senior Java Developer", text(screen, R.id.tvInstructorPosition));
        assertEquals("maria@teach.example", text(screen, R.id.tvInstructorEmail));
        // The total is shown as text and matches the three rows checked just after it.
        assertEquals("3", text(screen, R.id.tvTotalCourses));
        assertTrue(text(screen, R.id.tvInstructorDescription).startsWith("Maria has built back-end systems"));
        assertEquals(3, count(courses));
        assertTrue(rows(courses).contains("Advanced Java: Streams and Concurrency"));
        // The first course row opens CourseDetailsActivity, and the intro video file name travels
        // as the video extra.
        row(courses, 0).performClick();
        Intent course = opened(screen, CourseDetailsActivity.class);
        assertEquals("java_beginners_intro.mp4", course.getStringExtra("video"));

        screen.findViewById(R.id.ivShareDetail).performClick();
        // The share Intent names no app activity, so it is read directly from the started-activity
        // queue.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        // The body must start with the name and the position, each followed by a space and a
        // newline, and end with the picture's path; the first argument prints the body if the
        // check fails.
        assertTrue(body, body.startsWith("Maria Lopez \nSenior Java Developer \n") && body.endsWith("/public/files/users/small/maria.png"));
    }

    @Test
    public void unknownInstructorShowsTheServersMessage() throws Exception {
        Robolectric.buildActivity(InstructorDetailActivity.class,
                new Intent(context, InstructorDetailActivity.class).putExtra("instructor_id", 99)).setup();
        // Id 99 is unknown to the server, so the test waits for a dialog rather than for a list.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The server's error message must reach the tv_msg view of the dialog unchanged.
        assertEquals("Instructor not found",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
    }
}
