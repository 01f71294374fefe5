/*
 * Robolectric tests for HomeActivity: its five bottom tabs, its Featured content, the resume-video
 * card shown on every tab, and the Search tab. Tabs are switched by clicking their containers.
 * Each switch is checked through the fragment in fragContainer, the label colours and the back
 * stack count. CourseListFilterTest also uses the static helpers row, opened, count, rows and
 * texts. count tells whether a list's adapter has arrived, rows and texts flatten bound rows into
 * searchable strings, and opened checks the next screen an activity asked to start.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.CategoryWiseDataActivity;
import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.activity.CoursesListActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.fragment.AccountFragment;
import com.calvatix.fragment.CourseFragment;
import com.calvatix.fragment.FeatureFragment;
import com.calvatix.fragment.SearchFragment;
import com.calvatix.fragment.WishFragment;
import com.calvatix.utility.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home tabs, the Featured tab, the resume card and the Search tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * TABS, LABELS and FRAGMENTS are parallel arrays: index i of each is the same tab, in the
     * order Featured, Search, My courses, Wish, Account.
     */
    private static final int[] TABS = {R.id.llFeatured, R.id.llSearch, R.id.llCourse, R.id.llWish, R.id.llAccount};
    private static final int[] LABELS = {R.id.tvFeatured, R.id.tvSearch, R.id.tvCourse, R.id.tvWish, R.id.tvAccount};
    private static final Class<?>[] FRAGMENTS = {FeatureFragment.class, SearchFragment.class, CourseFragment.class,
            WishFragment.class, AccountFragment.class};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Measures and lays out the list in a 2000 by 2000 pixel box so its layout manager has
     * attached views. A position that does not fit in that box returns null.
     */
    static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
        return list.getLayoutManager().findViewByPosition(index);
    }

    static Intent opened(android.app.Activity screen, Class<?> expected) {
        // Robolectric records started intents instead of launching them. Each call takes the next
        // recorded one, so calls must follow the order of the clicks.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int count(RecyclerView list) {
        // Returns -1 while no adapter is set, so waiting for a count of 0 cannot pass before the
        // data has arrived.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The texts of every row of the list, each row bound on its own. */
    static String rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of that row's view type is created for each row, so no text is left
            // over from binding another position.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Each line is the index, a colon, then the row's texts; e.g. a row whose only text
            // view shows Python at index 1 gives "1:Python|".
            all.append(i).append(':').append(texts(holder.itemView)).append('\n');
        }
        return all.toString();
    }

    /**
     * Concatenates the text of every TextView under the view, depth first, each followed by "|". A
     * TextView's children are not searched, and a view with no text views gives the empty string.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    private Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
    }

    private void assertHighlighted(HomeActivity home, int tab) {
        for (int i = 0; i < LABELS.length; i++) {
            // Expects colorPrimaryDark on the chosen tab's label and tabColor on every other
            // label; the message names the index of the tab that differs.
            int colour = ContextCompat.getColor(home, i == tab ? R.color.colorPrimaryDark : R.color.tabColor);
            assertEquals("tab " + i, colour, home.<TextView>findViewById(LABELS[i]).getCurrentTextColor());
        }
    }

    /**
     * Sends a down, a move and an up event straight to the view, going from x=400 to x=100 over 60
     * ms. That is a 300-pixel leftward swipe with 4 pixels of vertical drift.
     */
    private static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 250, 42, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 44, 0));
    }

    @Test
    public void eachTabShowsItsFragmentHighlightedWithOneBackStackEntry() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Four popular courses show that the featured data has loaded before the tabs are
        // switched.
        TestSupport.waitFor(() -> count(home.findViewById(R.id.rvPopularCourses)) == 4);
        assertEquals(View.GONE, home.findViewById(R.id.tvWishTitle).getVisibility()); // a guest has no wish list
        for (int i = 0; i < TABS.length; i++) {
            home.findViewById(TABS[i]).performClick();
            assertTrue(FRAGMENTS[i].isInstance(shown(home)));
            assertHighlighted(home, i);
        }
        // Five entries: the first click on each of the five tabs added one.
        assertEquals(5, home.getSupportFragmentManager().getBackStackEntryCount());

        // Going back to an open tab pops the ones above it instead of adding a second entry.
        home.findViewById(R.id.llSearch).performClick();
        assertTrue(shown(home) instanceof SearchFragment);
        // Clicking Search pops Course, Wish and Account, which leaves Featured and Search: two
        // entries.
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
        assertHighlighted(home, 1);

        home.onBackPressed();
        // Idling runs the pop that back pressed before the fragment is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof FeatureFragment);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        assertHighlighted(home, 0);
        // Back from the first tab closes home.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Extras without "callFrag" start on Featured; back highlights the tab it returns to.
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("source", "link")).setup().get();
        assertTrue(shown(other) instanceof FeatureFragment);
        other.findViewById(R.id.llSearch).performClick();
        other.findViewById(R.id.llCourse).performClick();
        other.onBackPressed();
        assertTrue(shown(other) instanceof SearchFragment);
        assertHighlighted(other, 1);

        // Started on My courses (after a purchase), back from Featured returns to My courses.
        HomeActivity bought = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("callFrag", "Courses")).setup().get();
        bought.findViewById(R.id.llFeatured).performClick();
        bought.onBackPressed();
        assertTrue(shown(bought) instanceof CourseFragment);
        assertHighlighted(bought, 2);
        // Back does not close home here, because My courses is the tab it started on.
        assertFalse(bought.isFinishing());
    }

    @Test
    public void featuredTabShowsServerDataWishListAndCartBadge() throws Exception {
        TestSupport.signIn(context, "asha@learn.example", "password1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView featured = home.findViewById(R.id.rvFeaturedList);
        RecyclerView wish = home.findViewById(R.id.rvWishList);
        TextView badge = home.findViewById(R.id.toolbar_badge_text);
        // count(wish) >= 0 only waits for the wish adapter to be set, not for a number of rows.
        // The filled badge marks the cart count as loaded.
        TestSupport.waitFor(() -> count(wish) >= 0 && badge.getText().length() > 0);
        // Picasso fetches from the app's real hosts (only Volley is mapped): the banner keeps its placeholder.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvSeeAll).getVisibility());

        assertEquals(3, count(home.findViewById(R.id.rvCategoryList)));
        assertTrue(texts(row(home.findViewById(R.id.rvCategoryList), 0)).contains("Development"));
        assertEquals(4, count(featured));
        assertTrue(texts(row(featured, 0)).contains("Java Programming for Beginners"));
        // Popular: most students first (Python Basics, 3200).
        assertEquals(4, count(home.findViewById(R.id.rvPopularCourses)));
        assertTrue(texts(row(home.findViewById(R.id.rvPopularCourses), 0)).contains("Python Basics for Everyone"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvWishTitle).getVisibility());
        assertEquals(1, count(wish));
        assertTrue(texts(row(wish, 0)).contains("Graphic Design Fundamentals"));
        // The badge and the stored cart_count read the same value, 1.
        assertEquals("1", badge.getText().toString());
        assertEquals("1", Preference.getInstance(context).getString("cart_count"));

        home.findViewById(R.id.tvSeeAll).performClick();
        Intent all = opened(home, CoursesListActivity.class);
        // See all opens the course list with the "All" keyword that CourseListFilterTest covers.
        assertEquals("All", all.getStringExtra("name"));
        home.findViewById(R.id.rlCart).performClick();
        opened(home, CartListActivity.class);
    }

    @Test
    public void resumeCardOnEveryTabPlaysAndIsForgottenOnSwipe() throws Exception {
        TestSupport.signIn(context, "asha@learn.example", "password1");
        // Opening a course's lectures stores what the card shows.
        ActivityController<CourseLecturesActivity2> lectures = Robolectric.buildActivity(CourseLecturesActivity2.class,
                new Intent(context, CourseLecturesActivity2.class).putExtra("course_id", 1)
                        .putExtra("course_video", "java_beginners_intro.mp4")).setup();
        // The stored course_id becoming "1" shows that the lectures screen has saved what the card
        // reads.
        TestSupport.waitFor(() -> Preference.getInstance(context).getString("course_id").equals("1"));
        // The lectures screen is destroyed before home is built, so the card depends only on the
        // stored values.
        lectures.pause().stop().destroy();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < TABS.length; i++) {
            home.findViewById(TABS[i]).performClick();
            // Each tab's fragment has its own card, which is found in that fragment's view.
            View card = shown(home).getView().findViewById(R.id.layoutVideoPreview);
            assertEquals("tab " + i, View.VISIBLE, card.getVisibility());
            assertEquals("Java Programming for Beginners", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals("Maria Lopez", ((TextView) card.findViewById(R.id.tvShortDesc)).getText().toString());

            card.findViewById(R.id.ivPlayVideo).performClick();
            Intent play = opened(home, CourseLecturesActivity2.class);
            assertEquals(1, play.getIntExtra("course_id", 0));
            assertEquals("java_beginners_intro.mp4", play.getStringExtra("course_video"));

            // The swipe hides this card and clears the stored course_id, so the value is stored
            // again for the next tab.
            swipe(card);
            assertEquals("tab " + i, View.GONE, card.getVisibility());
            assertEquals("", Preference.getInstance(context).getString("course_id"));
            Preference.getInstance(context).putString("course_id", "1"); // the lectures opened again
        }
        // With course_id empty, a tab opened afterwards keeps its card hidden.
        Preference.getInstance(context).putString("course_id", "");
        home.findViewById(R.id.llSearch).performClick();
        assertEquals(View.GONE, shown(home).getView().findViewById(R.id.layoutVideoPreview).getVisibility());
    }

    @Test
    public void searchTabListsAndOpensCourseListsAndCategories() throws Exception {
        // Runs as a guest, so the Search tab's lists and suggestions load without signing in.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.llSearch).performClick();
        View tab = shown(home).getView();
        RecyclerView categories = tab.findViewById(R.id.rvCategoryList);
        RecyclerView top = tab.findViewById(R.id.rvTopSearches);
        AutoCompleteTextView field = tab.findViewById(R.id.actvSearchCourse);
        // Three loads are awaited: three categories, five top searches and the suggestion adapter.
        TestSupport.waitFor(() -> count(categories) == 3 && count(top) == 5 && field.getAdapter() != null);

        // The search bar toggles between the title bar and the search field.
        assertEquals(View.GONE, tab.findViewById(R.id.searchToolbar).getVisibility());
        tab.findViewById(R.id.ivSearchIcon).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.searchToolbar).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.viewContactsToolbar).getVisibility());

        // A course-title suggestion picked opens the course list for it.
        field.setText("Advanced");
        TestSupport.waitFor(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        // Picks position 0, the one suggestion; after the pick opens the list, the field is
        // emptied.
        field.onCommitCompletion(new CompletionInfo(0, 0, null));
        Intent pick = opened(home, CoursesListActivity.class);
        assertEquals("Advanced Java: Streams and Concurrency", pick.getStringExtra("name"));
        assertEquals("", field.getText().toString());

        // A category name among the suggestions lists that category's courses.
        field.setText("de");
        // "de" matches more than one suggestion, and the category Development is among them.
        TestSupport.waitFor(() -> field.getAdapter().getCount() > 1);
        field.showDropDown();
        int development = 0;
        // Searches for the position of the Development entry instead of assuming where it sits
        // among the suggestions.
        while (!"Development".equals(field.getAdapter().getItem(development))) {
            development++;
        }
        field.onCommitCompletion(new CompletionInfo(0, development, null));
        Intent picked = opened(home, CoursesListActivity.class);
        // The list built from the picked intent fills with the category's five courses.
        RecyclerView found = Robolectric.buildActivity(CoursesListActivity.class, picked).setup().get().findViewById(R.id.rvCourseList);
        TestSupport.waitFor(() -> count(found) == 5);

        tab.findViewById(R.id.ivBackArrow).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.searchToolbar).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.viewContactsToolbar).getVisibility());

        // Row 1 of the top searches opens the list for the keyword "Python".
        row(top, 1).performClick();
        Intent topSearch = opened(home, CoursesListActivity.class);
        assertEquals("Python", topSearch.getStringExtra("name"));

        // Row 2 of the categories opens the category screen with the id "3", passed as a string,
        // and the name Design.
        row(categories, 2).performClick();
        Intent category = opened(home, CategoryWiseDataActivity.class);
        assertEquals("3", category.getStringExtra("category_id"));
        assertEquals("Design", category.getStringExtra("category_name"));
    }
}
