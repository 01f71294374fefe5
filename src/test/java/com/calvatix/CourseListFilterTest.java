/*
 * Robolectric tests drive CoursesListActivity and FilterActivity together. The filter screen
 * writes its choices into static fields of CoursesListActivity, and the list screen uses them when
 * it loads. Because those fields are static, every test first restores them to the values they had
 * when this class loaded. Private helpers build a list screen for a keyword passed as the "name"
 * extra, click views by id in order, and report which radio buttons are checked. Row counts and
 * row texts come from HomeTabsTest's shared helpers. Tests wait on those values because the list
 * fills only after the server answers.
 */
package com.calvatix;

import static com.calvatix.HomeTabsTest.count;
import static com.calvatix.HomeTabsTest.opened;
import static com.calvatix.HomeTabsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.CoursesListActivity;
import com.calvatix.activity.FilterActivity;
import com.calvatix.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The course list ("All" with the filter values, keyword search) and the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class CourseListFilterTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * The radio buttons that checked() inspects, in this order. Its output therefore lists names
     * in this order, e.g. "rb_beginner rb_english rb_free rb_rating_four"; the features group is
     * not among them.
     */
    private static final int[] CHOICES = {R.id.rb_all_levels, R.id.rb_beginner, R.id.rb_intermediate, R.id.rb_expert,
            R.id.rb_english, R.id.rb_paid, R.id.rb_free, R.id.rb_rating_four_point_five, R.id.rb_rating_four,
            R.id.rb_rating_three_point_five, R.id.rb_rating_three};
    /** The app's start price, read when this class loads, before its tests apply any filter. */
    private static final int START_PRICE = CoursesListActivity.Price;

    @Before
    public void setUp() throws Exception {
        // Started before each test, and stopped in tearDown, which JUnit runs even when the test
        // fails.
        TestSupport.startServer();
        // The filter values are static: start every test from the app's start values.
        CoursesListActivity.SortBy = CoursesListActivity.Level = 0;
        // Price is restored from START_PRICE, which was captured before any test wrote to it, so a
        // filter applied in an earlier test cannot change this test's starting list.
        CoursesListActivity.Price = START_PRICE;
        CoursesListActivity.Language = CoursesListActivity.Features = 0;
        CoursesListActivity.Rating = 0;
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Builds a CoursesListActivity and runs it through create, start and resume with the keyword
     * in the "name" extra. "All" lists every course under the filter values; another word is
     * searched, e.g. "Java" gives 3 rows and "Cobol" none.
     */
    private ActivityController<CoursesListActivity> list(String name) {
        return Robolectric.buildActivity(CoursesListActivity.class,
                new Intent(context, CoursesListActivity.class).putExtra("name", name)).setup();
    }

    /**
     * Clicks the views in the order given, so Apply must come last in the list to send the choices
     * clicked before it.
     */
    private static void click(android.app.Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    /**
     * Joins the entry names of the checked buttons with spaces; the trailing space is trimmed, so
     * nothing checked gives the empty string.
     */
    private String checked(FilterActivity filter) {
        StringBuilder ids = new StringBuilder();
        for (int id : CHOICES) {
            if (filter.<RadioButton>findViewById(id).isChecked()) {
                ids.append(filter.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        return ids.toString().trim();
    }

    @Test
    public void allCoursesFollowTheFilterValuesAppliedOnTheFilterScreen() throws Exception {
        // Signed in, because a guest who taps the filter icon is sent to the welcome screen
        // instead, as the search test shows.
        TestSupport.signIn(context, "asha@learn.example", "password1");
        ActivityController<CoursesListActivity> controller = list("All");
        CoursesListActivity screen = controller.get();
        RecyclerView courses = screen.findViewById(R.id.rvCourseList);
        // Start values: sort by rating, price 2 (FilterActivity's "no price chosen"): every course.
        TestSupport.waitFor(() -> count(courses) == 8);
        // rows() prefixes each row with its index and a colon, so this checks which course is
        // first under sort by rating.
        assertTrue(rows(courses).startsWith("0:Advanced Java"));
        assertTrue(rows(courses).contains("Python"));
        // One row bound to each course in turn, as a recycled row is: the badge label shows with its badge.
        RecyclerView.Adapter adapter = courses.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(courses, 0);
        for (int i = 0; i < 8; i++) {
            // Comparing the visibility of the container with that of the label catches a bind that
            // sets one and leaves the other as the previous course left it.
            adapter.bindViewHolder(holder, i);
            assertEquals(holder.itemView.findViewById(R.id.linearSellerType).getVisibility(),
                    holder.itemView.findViewById(R.id.tvBestSeller).getVisibility());
        }
        // Resumed while the list is shown, it reloads; a scroll before the answer is safe.
        controller.pause().resume();
        courses.scrollBy(0, 3000);
        TestSupport.waitFor(() -> count(courses) == 8);

        // Robolectric only records the intent, so the test builds FilterActivity from it and stops
        // the list, as leaving it for another screen would.
        click(screen, R.id.iv_filter);
        Intent open = opened(screen, FilterActivity.class);
        controller.pause().stop();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        filter.<Spinner>findViewById(R.id.spinner_ratings).setSelection(2); // Price Low to High
        // Idling the main looper lets the spinner's selection callback run before Apply reads the
        // sort choice.
        shadowOf(Looper.getMainLooper()).idle();
        click(filter, R.id.rb_beginner, R.id.rb_paid, R.id.rb_rating_four_point_five, R.id.button_apply);
        // Apply finishes the filter screen, which returns the user to the list underneath.
        assertTrue(filter.isFinishing());

        // Restarting the stopped list makes it load again, this time with the statics the filter
        // just wrote.
        controller.restart().start().resume();
        // Beginner, paid, rating 4.5 or more, cheapest first.
        TestSupport.waitFor(() -> count(courses) == 2);
        // The shown rows are the assertion message, so a failure prints the list actually
        // received.
        String shown = rows(courses);
        assertTrue(shown, shown.startsWith("0:Graphic Design Fundamentals"));
        assertTrue(shown, shown.contains("1:Java Programming for Beginners"));
    }

    @Test
    public void keywordSearchSuggestionPickClearAndNoMatch() throws Exception {
        // No signIn: this test runs as a guest, which the filter-icon check further down depends
        // on.
        CoursesListActivity screen = list("Java").get();
        RecyclerView courses = screen.findViewById(R.id.rvCourseList);
        AutoCompleteTextView field = screen.findViewById(R.id.actvSearchCourse);
        // The search field's adapter appears once suggestions arrive, so both conditions are
        // awaited before typing.
        TestSupport.waitFor(() -> count(courses) == 3 && field.getAdapter() != null);
        assertEquals("Java", field.getText().toString());

        field.setText("Excel");
        // Typing "Excel" narrows the suggestions to one entry.
        TestSupport.waitFor(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame lays the drop-down out
        // Committing the completion at position 0 picks the single suggestion as a tap would; the
        // close icon then appears and the list loads again for it.
        field.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivClose).getVisibility());
        TestSupport.waitFor(() -> count(courses) == 1);
        assertTrue(rows(courses).contains("Excel for Finance"));

        // Clearing goes back to the screen's own keyword.
        click(screen, R.id.ivClose);
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ivClose).getVisibility());
        // Three rows again, because the "Java" keyword from the extra is searched, not the cleared
        // text.
        TestSupport.waitFor(() -> count(courses) == 3);

        // A guest meets the welcome screen instead of the filter.
        click(screen, R.id.iv_filter);
        opened(screen, WelcomeActivity.class);

        // A keyword that matches no course shows the no-courses message. The count is 0, not -1,
        // so the adapter was set and is empty.
        CoursesListActivity none = list("Cobol").get();
        TextView message = none.findViewById(R.id.tvNoData);
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.no_courses), message.getText().toString());
        assertEquals(0, count(none.findViewById(R.id.rvCourseList)));
    }

    @Test
    public void filterChoicesAreSavedRecheckedAppliedAndReset() throws Exception {
        TestSupport.signIn(context, "asha@learn.example", "password1");
        // Built with no extras: the statics were reset in setUp and nothing has been saved yet, so
        // no button is checked.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertEquals("", checked(filter));
        filter.<Spinner>findViewById(R.id.spinner_ratings).setSelection(1); // Newest
        shadowOf(Looper.getMainLooper()).idle();
        // The features group is clicked by child position because CHOICES holds no id for it;
        // child 1 gives Features the value 2.
        filter.<RadioGroup>findViewById(R.id.rg_features).getChildAt(1).performClick(); // Quizzes
        click(filter, R.id.rb_beginner, R.id.rb_english, R.id.rb_free, R.id.rb_rating_four, R.id.button_apply);
        // Apply maps each choice to a number: Newest sort is 1, beginner level 1, English 1, free
        // price 1, and four stars 4.0.
        assertEquals(2, CoursesListActivity.Features);
        assertEquals(1, CoursesListActivity.SortBy);
        assertEquals(1, CoursesListActivity.Level);
        assertEquals(1, CoursesListActivity.Language);
        assertEquals(1, CoursesListActivity.Price);
        assertEquals(4.0, CoursesListActivity.Rating, 0);

        // The course list now gets beginner, free, rated 4 or more.
        RecyclerView courses = list("All").get().findViewById(R.id.rvCourseList);
        TestSupport.waitFor(() -> count(courses) == 1);
        assertTrue(rows(courses).contains("Python Basics for Everyone"));

        // A new filter screen checks the saved choices again; the Quizzes choice does not appear
        // in the string because its group is not in CHOICES.
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertEquals("rb_beginner rb_english rb_free rb_rating_four", checked(again));
        // Reopened, Apply sends what is shown checked, not only what was changed.
        click(again, R.id.rb_expert, R.id.button_apply);
        // Expert is level 3; language, price and rating were not touched, and they keep their
        // saved values.
        assertEquals(3, CoursesListActivity.Level);
        assertEquals(1, CoursesListActivity.Language);
        assertEquals(1, CoursesListActivity.Price);
        assertEquals(4.0, CoursesListActivity.Rating, 0);

        FilterActivity reset = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // Reset unchecks every choice and empties the "SAVED" preferences.
        click(reset, R.id.button_reset);
        assertEquals("", checked(reset));
        assertTrue(context.getSharedPreferences("SAVED", Context.MODE_PRIVATE).getAll().isEmpty());
        // After Reset, Apply sends the first visit's "nothing chosen" values.
        click(reset, R.id.button_apply);
        assertEquals(0, CoursesListActivity.Level);
        assertEquals(0, CoursesListActivity.Language);
        // Price 2, not 0, is FilterActivity's value for no price chosen, the same value the first
        // test treats as the start price.
        assertEquals(2, CoursesListActivity.Price);
        assertEquals(0.0, CoursesListActivity.Rating, 0);
        // A screen opened afterwards checks nothing.
        assertEquals("", checked(Robolectric.buildActivity(FilterActivity.class).setup().get()));
    }
}
