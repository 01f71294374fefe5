/*
 * Exercises the My courses and Wish list tabs of HomeActivity against the local server that
 * TestSupport starts. The server is reseeded before each test, so purchases and wish-list changes
 * made here never carry into another test. Tests that need an account sign in by writing the
 * session directly, change server state through TestSupport.call where needed, then open the tab
 * with openTab. They wait on the RecyclerView because the lists fill only after an asynchronous
 * answer. emptyShowsMessage covers both empty cases for either tab; it takes the tab, fragment,
 * list and expected message as arguments.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.CourseDetailsActivity;
import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.activity.HomeActivity;
import com.calvatix.fragment.CourseFragment;
import com.calvatix.fragment.WishFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The My courses tab (purchases, search, lectures) and the Wish list tab (list, details). */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesAndWishTabsTest {

    @Before
    public void setUp() throws Exception {
        // startServer also resets HomeActivity.TOKEN to empty, so every test begins as a guest.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * setup() drives the activity through create, start and resume, so the default tab is already
     * showing. The click then swaps the fragment in fragContainer, and the class check fails at
     * once if the wrong tab was hit.
     */
    static HomeActivity openTab(int tab, Class<?> fragment) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tab).performClick();
        assertEquals(fragment, home.getSupportFragmentManager().findFragmentById(R.id.fragContainer).getClass());
        return home;
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, in screen order; three rows
     * titled A, B and C give "A|B|C".
     */
    static String titles(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(R.id.tvCourseTitle)).getText());
        }
        return out.toString();
    }

    /** A guest sees the message without a request; a user whose server list is empty sees it too. */
    static void emptyShowsMessage(int tab, Class<?> fragment, int listId, String message) throws Exception {
        // Runs before any signIn, so TOKEN is still empty; a null adapter shows that the fragment
        // never filled the list.
        HomeActivity guest = openTab(tab, fragment);
        assertEquals(message, guest.<TextView>findViewById(R.id.tvNoData).getText().toString());
        assertNull(guest.<RecyclerView>findViewById(listId).getAdapter());

        // signIn stores the token in Preference and in HomeActivity.TOKEN, so the next
        // HomeActivity built is signed in as this account. On the freshly seeded server this
        // account's list is expected to be empty.
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "ben@learn.example", "password2");
        HomeActivity ben = openTab(tab, fragment);
        RecyclerView list = ben.findViewById(listId);
        // The answer arrives asynchronously and the adapter is set only once it does. An empty
        // list has no children either way, so waiting on the adapter rather than the child count
        // tells an empty answer apart from one not yet received.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ben.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(message, ben.<TextView>findViewById(R.id.tvNoData).getText().toString());
    }

    @Test
    public void myCoursesAreListedNarrowedBySearchAndOpenTheirLectures() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        // The server refuses the order unless transaction_id is set and amount equals the summed
        // prices of the listed ids. The response is not checked here, so a mismatch would only
        // show up as missing rows below.
        TestSupport.call("purchase_order", HomeActivity.TOKEN, "{\"course_id\":\"3,4\",\"amount\":\"299\",\"transaction_id\":\"t-1\"}");
        HomeActivity home = openTab(R.id.llCourse, CourseFragment.class);
        RecyclerView list = home.findViewById(R.id.rvCourseList);
        // The server appends newly bought ids to the end of the user's purchased list and returns
        // them in that order, which is why course 4 is expected as the third row.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Java Programming for Beginners|Python Basics for Everyone|Building Websites with HTML and CSS", titles(list));
        assertEquals(View.GONE, home.findViewById(R.id.tvNoData).getVisibility());

        // The search box sits in a toolbar that stays hidden until the icon is tapped.
        home.findViewById(R.id.ivSearchIcon).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.searchToolbar).getVisibility());
        EditText search = home.findViewById(R.id.etSearchCourse);
        search.setText("java");
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Java Programming for Beginners", titles(list));
        search.setText("html JAVA"); // any one of the words matches
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Java Programming for Beginners|Building Websites with HTML and CSS", titles(list));
        // Clearing the text brings all three rows back, which the tap on the third row below
        // relies on.
        search.setText("");
        TestSupport.waitFor(() -> list.getChildCount() == 3);

        list.getChildAt(2).performClick();
        // getNextStartedActivity takes the intent the row tap recorded, without launching the
        // lecture screen.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseLecturesActivity2.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check.
        assertEquals(4, started.getIntExtra("course_id", -1));
    }

    @Test
    public void noPurchasesShowTheMessage() throws Exception {
        emptyShowsMessage(R.id.llCourse, CourseFragment.class, R.id.rvCourseList, "You have not purchased any courses yet");
    }

    @Test
    public void wishListRowOpensTheCourseDetails() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        // With no source list, the server's move only appends the id to the wish list. Course 5
        // therefore lands after whatever the seed holds and becomes the second row.
        TestSupport.call("addtowishlist", HomeActivity.TOKEN, "{\"course_id\":5}");
        HomeActivity home = openTab(R.id.llWish, WishFragment.class);
        RecyclerView list = home.findViewById(R.id.rvWishList);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Graphic Design Fundamentals|JavaScript for the Web", titles(list));
        // The amount is read from that same second row, the course added above.
        assertEquals("Rs. 599", ((TextView) list.getChildAt(1).findViewById(R.id.tvCourseAmount)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tvNoData).getVisibility());

        // This tap opens CourseDetailsActivity, unlike a My courses row, which opens the lectures.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("course_id", -1));
    }

    @Test
    public void emptyOrGuestWishListShowsTheMessage() throws Exception {
        emptyShowsMessage(R.id.llWish, WishFragment.class, R.id.rvWishList, "There are no courses in your wishlist");
    }
}
