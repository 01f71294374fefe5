/*
 * Robolectric tests of CartListActivity against the TestSupport server, covering the cart,
 * saved-for-later and wish lists and the actions on their rows. server reads a list straight from
 * the server as an id string, and waitForServer polls it until it matches. open builds the screen
 * and waits until all three lists have adapters; row and count then read the lists. Some row
 * actions make the server answer finish the screen and start it again; clickAndReopen and reopened
 * follow that restart and return the new screen, which the tests must use from then on.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.CheckoutActivity;
import com.calvatix.activity.HomeActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart screen, its three server lists and the row actions. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The course ids of one of the signed-in user's server lists, e.g. "[2]". */
    static String server(String endpoint) throws Exception {
        // This calls the endpoint directly with the signed-in token and no body, so the assertions
        // see what the server stores and not what the screen shows. Rows with ids 8 then 2 give
        // "[8,2]"; no rows give "[]".
        JSONArray rows = TestSupport.call(endpoint, HomeActivity.TOKEN, null).getJSONArray("response_data");
        StringBuilder ids = new StringBuilder("[");
        for (int i = 0; i < rows.length(); i++) {
            ids.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).getInt("id"));
        }
        return ids.append("]").toString();
    }

    /** Waits until the server's list holds these ids (a row action that doesn't reopen the screen). */
    static void waitForServer(String endpoint, String ids) throws Exception {
        // Polls every 20 ms for up to 10 seconds. The deadline is checked after each mismatch, so
        // a list that never matches fails with its latest value in the message.
        long end = System.currentTimeMillis() + 10000;
        while (!server(endpoint).equals(ids)) {
            assertTrue("server " + endpoint + " still " + server(endpoint), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static CartListActivity open(Intent intent) throws Exception {
        CartListActivity cart = Robolectric.buildActivity(CartListActivity.class, intent).setup().get();
        // The lists are filled from server answers after setup. Waiting until each one has an
        // adapter keeps count() from calling getItemCount on a null adapter.
        for (int list : new int[]{R.id.rvCartList, R.id.rvSavedForLaterList, R.id.rvWishList}) {
            TestSupport.waitFor(() -> cart.<RecyclerView>findViewById(list).getAdapter() != null);
        }
        return cart;
    }

    /** Row i of a list, laid out. */
    static View row(CartListActivity cart, int listId, int i) throws Exception {
        RecyclerView list = cart.findViewById(listId);
        // The adapter can hold items before the RecyclerView has laid out child views, so the wait
        // is on the child count.
        TestSupport.waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    static int count(CartListActivity cart, int listId) {
        return cart.<RecyclerView>findViewById(listId).getAdapter().getItemCount();
    }

    static String text(Activity screen, int id) {
        return screen.<TextView>findViewById(id).getText().toString();
    }

    /** Clicks a row action that the server answers by reopening the cart screen; returns the new screen. */
    static CartListActivity clickAndReopen(CartListActivity cart, View action) throws Exception {
        action.performClick();
        return reopened(cart);
    }

    /** Waits for the server's answer to finish the screen and start it again; returns the new one. */
    static CartListActivity reopened(CartListActivity cart) throws Exception {
        // Robolectric records started activities instead of launching them. The old screen must be
        // finishing and the recorded intent must target CartListActivity; a new screen is then
        // built from that intent and waited on in the same way as the first.
        TestSupport.waitFor(cart::isFinishing);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(CartListActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    @Test
    public void cartListsAndRowActionsChangeTheServer() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        CartListActivity cart = open(new Intent());

        // For this user the cart starts with course 2, the wish list with course 8, and nothing is
        // saved for later.
        row(cart, R.id.rvCartList, 0);
        assertEquals("Advanced Java: Streams and Concurrency", MyCoursesAndWishTabsTest.titles(cart.findViewById(R.id.rvCartList)));
        assertEquals("1 Courses in Cart", text(cart, R.id.tvNoOfCoursesCart));
        assertEquals("Rs. 899", text(cart, R.id.tvTotalAmount));
        assertEquals(0, count(cart, R.id.rvSavedForLaterList));
        assertEquals("No courses saved for later", text(cart, R.id.tvDataSaveForLater));
        row(cart, R.id.rvWishList, 0);
        assertEquals("Graphic Design Fundamentals", MyCoursesAndWishTabsTest.titles(cart.findViewById(R.id.rvWishList)));
        // Checkout with a non-empty cart starts CheckoutActivity.
        cart.findViewById(R.id.btnCheckout).performClick();
        assertEquals(CheckoutActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // Coupon panel shows and hides.
        cart.findViewById(R.id.tvShowCodes).performClick();
        // Showing the codes swaps the link for the coupon panel, and hiding them swaps back.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.linearCoupon).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.tvShowCodes).getVisibility());
        cart.findViewById(R.id.tvHideCodes).performClick();
        assertEquals(View.GONE, cart.findViewById(R.id.linearCoupon).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tvShowCodes).getVisibility());

        // Save for later, then move it back to the cart.
        cart = clickAndReopen(cart, row(cart, R.id.rvCartList, 0).findViewById(R.id.tvSaveForLater));
        assertEquals("[]", server("cart"));
        assertEquals("[2]", server("later_coursesList"));
        assertEquals(0, count(cart, R.id.rvCartList));
        assertEquals("There are no courses in your cart", text(cart, R.id.tvNoData));
        assertEquals(1, count(cart, R.id.rvSavedForLaterList));

        cart = clickAndReopen(cart, row(cart, R.id.rvSavedForLaterList, 0).findViewById(R.id.tvMoveToCart));
        assertEquals("[2]", server("cart"));
        assertEquals("[]", server("later_coursesList"));
        assertEquals(1, count(cart, R.id.rvCartList));

        // Move to the wish list, then remove the older wish-list course.
        cart = clickAndReopen(cart, row(cart, R.id.rvCartList, 0).findViewById(R.id.tvMoveToWishlist));
        assertEquals("[]", server("cart"));
        // The wish list keeps the server's order: course 8, already there, comes before the moved
        // course 2.
        assertEquals("[8,2]", server("Wishlist"));
        assertEquals(2, count(cart, R.id.rvWishList));

        // Removing a wish-list row does not reopen the screen. The adapter drops the row at once
        // and the server catches up later, so the server list is polled.
        row(cart, R.id.rvWishList, 0).findViewById(R.id.ivImageClose).performClick();
        assertEquals(1, count(cart, R.id.rvWishList));
        waitForServer("Wishlist", "[2]");
    }

    @Test
    public void removeFromCartAndRemoveSavedOne() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        // These two direct calls leave course 4 saved for later while the cart keeps course 2, as
        // checked below.
        TestSupport.call("addtocart", HomeActivity.TOKEN, "{\"course_id\":4}");
        TestSupport.call("later_courses", HomeActivity.TOKEN, "{\"course_id\":4}");
        CartListActivity cart = open(new Intent());
        assertEquals(1, count(cart, R.id.rvSavedForLaterList));

        // Removing a saved one: the row goes at once, the screen stays.
        row(cart, R.id.rvSavedForLaterList, 0).findViewById(R.id.tvRemove).performClick();
        // The adapter count drops before the server answers, which is why the server list is
        // waited on next.
        assertEquals(0, count(cart, R.id.rvSavedForLaterList));
        waitForServer("later_coursesList", "[]");
        assertEquals("[2]", server("cart"));

        // Removing from the cart: the count and total follow at once, then the screen reopens.
        row(cart, R.id.rvCartList, 0).findViewById(R.id.tvRemove).performClick();
        // The count and total follow the local list before any server answer; reopened then waits
        // for the restart that the answer triggers.
        assertEquals("0 Courses in Cart", text(cart, R.id.tvNoOfCoursesCart));
        assertEquals("Rs. 0", text(cart, R.id.tvTotalAmount));
        cart = reopened(cart);
        assertEquals("[]", server("cart"));
        assertEquals(0, count(cart, R.id.rvCartList));
    }

    @Test
    public void actionOnACourseNoLongerInTheCartIsRefused() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        CartListActivity cart = open(new Intent());
        // Meanwhile the course left the cart on another device.
        TestSupport.call("removeFrom_cart", HomeActivity.TOKEN, "{\"course_id\":2}");

        // The screen still lists course 2, but the server no longer has it in the cart, so the
        // save-for-later request fails.
        row(cart, R.id.rvCartList, 0).findViewById(R.id.tvSaveForLater).performClick();
        // The refusal arrives later as a message dialog. The screen stays open, and nothing is
        // saved for later.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Failed to remove the course",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(!cart.isFinishing());
        assertEquals("[]", server("later_coursesList"));
    }

    @Test
    public void checkoutWithAnEmptyCartIsRefused() throws Exception {
        // This user starts with an empty cart and wish list, so the empty-list texts are shown.
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "ben@learn.example", "password2");
        CartListActivity cart = open(new Intent());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tvNoData).getVisibility());
        assertEquals("There are no courses in your cart", text(cart, R.id.tvNoData));
        assertEquals("There are no courses in your wishlist", text(cart, R.id.tvDataWishList));

        cart.findViewById(R.id.btnCheckout).performClick();
        // The screen itself blocks checkout with a toast, and no activity is started.
        assertEquals("There are no courses in your cart", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
