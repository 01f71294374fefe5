/*
 * Runs the checkout screen under Robolectric with a local server, a shadowed Geocoder and a
 * shadowed location manager. Each test seeds the server cart with TestSupport.call, sets the GPS
 * state through location, opens CheckoutActivity and waits for its cart adapter. Location
 * permission is either granted up front or answered through Dexter's activity by answerPermission.
 * Payment goes through choosePayPal, which returns the Drop-in start, and a result is fed back
 * with receiveResult, where paidResult supplies a paid card nonce. The outcome is read from the
 * message dialog and from the server's mycourse and cart lists through CartTest.server.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.CardNonce;
import com.calvatix.activity.CheckoutActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.fragment.CourseFragment;
import com.karumi.dexter.DexterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Checkout lists the courses, fills the location, pays through Drop-in and orders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckoutTest.AddressGeocoder.class)
public class CheckoutTest {
    /**
     * The geocoder shadow compares these exact doubles with ==, so the last known location must be
     * set from the same constants.
     */
    static final double LAT = 12.97, LON = 77.59;

    /** The geocoder knows one place: the last known location set below. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (latitude == LAT && longitude == LON) {
                Address address = new Address(Locale.US);
                address.setAdminArea("Karnataka");
                address.setCountryName("India");
                found.add(address);
            }
            return found;
        }
    }

    /** A paid Drop-in result (test code only): its nonce setter is package-private, so it is built from its Parcel form. */
    static DropInResult paidResult() throws Exception {
        // The nonce is parsed from a creditCards JSON array, which gives a card nonce with Visa
        // details.
        CardNonce nonce = CardNonce.fromJson("{\"creditCards\":[{\"nonce\":\"fake-valid-nonce\",\"description\":\"ending in 11\","
                + "\"consumed\":false,\"details\":{\"cardType\":\"Visa\",\"lastTwo\":\"11\",\"lastFour\":\"1111\"}}]}");
        Parcel p = Parcel.obtain();
        // The int, the nonce and the null string are written in the order DropInResult's CREATOR
        // reads them back, so changing any of them breaks the read.
        p.writeInt(-1);
        p.writeParcelable(nonce, 0);
        p.writeString(null);
        // The parcel is rewound to the start before it is read, because the writes left the
        // position at the end.
        p.setDataPosition(0);
        DropInResult result = DropInResult.CREATOR.createFromParcel(p);
        p.recycle();
        return result;
    }

    /**
     * Set in setUp before sign-in, and used for system services and for granting permissions.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
        // For this user the server starts with course 1 owned and course 2 in the cart, as
        // unpaidDropInBuysNothing shows.
        TestSupport.signIn(app, "asha@learn.example", "password1");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** GPS on or off; when on, the last known location is (LAT, LON). */
    void location(boolean on) {
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // The network provider is always turned off, so only the GPS setting decides whether
        // location is available.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(LAT);
        last.setLongitude(LON);
        // The last known fix is stored even when GPS is off, so only the provider switch differs
        // between the on and off cases.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
    }

    /** The user answers the system permission dialog that Dexter's own activity asks for. */
    void answerPermission(CheckoutActivity checkout, boolean grant) {
        // The Dexter launch must be the next activity the checkout started, or this assertion
        // fails.
        Intent asked = shadowOf(checkout).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), asked.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, so a partial grant is never simulated.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // On a grant the shadow application also holds the permissions, so later permission
            // checks succeed.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // With no real system dialog, the result is delivered by calling the handler directly.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Idling the main looper runs the callbacks Dexter posts, so the checkout reacts before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CheckoutActivity open(Intent intent) throws Exception {
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // The wait ends once the cart list has an adapter.
        TestSupport.waitFor(() -> checkout.<RecyclerView>findViewById(R.id.rvCartCoursesList).getAdapter() != null);
        return checkout;
    }

    /** Chooses PayPal; returns the Drop-in start it asks for. */
    static ShadowActivity.IntentForResult choosePayPal(CheckoutActivity checkout) {
        RadioGroup methods = checkout.findViewById(R.id.radioGroup);
        // The first child of the radio group is the PayPal option, and clicking it starts Drop-in
        // at once.
        methods.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(DropInActivity.class.getName(), started.intent.getComponent().getClassName());
        DropInRequest request = started.intent.getParcelableExtra(DropInRequest.EXTRA_CHECKOUT_REQUEST);
        // Request code 100 and the authorization string are fixed in the screen, and both are
        // asserted so the returned start is the right one.
        assertEquals("YOUR_BRAINTREE_CLIENT_TOKEN", request.getAuthorization());
        return started;
    }

    /** The message of the app's message dialog on screen, or null (the location progress dialog is no message). */
    static TextView message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, and the location progress dialog has no tv_msg, so it
        // also yields null.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_msg);
    }

    @Test
    public void cartCheckoutWithLocationAndPaymentShowsThePurchaseInMyCourses() throws Exception {
        // Adding course 4 leaves courses 2 and 4 in the cart, so two rows; at $299 for course 4
        // the $1198 total leaves $899 for course 2.
        TestSupport.call("addtocart", HomeActivity.TOKEN, "{\"course_id\":4}");
        location(true);
        CheckoutActivity checkout = open(new Intent());
        // Permission is granted only after the screen opens, so the state and country come from
        // the Dexter path.
        answerPermission(checkout, true);

        assertEquals(2, checkout.<RecyclerView>findViewById(R.id.rvCartCoursesList).getAdapter().getItemCount());
        assertEquals("$1198", CartTest.text(checkout, R.id.tvTotalAmount));
        assertEquals("Karnataka", CartTest.text(checkout, R.id.tvStateName));
        assertEquals("India", CartTest.text(checkout, R.id.tvCountryName));

        ShadowActivity.IntentForResult dropIn = choosePayPal(checkout);
        Intent paid = new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, paidResult());
        // Feeding RESULT_OK with the paid result stands in for a successful Drop-in.
        shadowOf(checkout).receiveResult(dropIn.intent, Activity.RESULT_OK, paid);
        TestSupport.waitFor(() -> message() != null);
        assertEquals("Thank you, your order has been placed", message().getText().toString());
        // The order moves course 4, and the cart's course 2, into my courses and empties the cart.
        assertEquals("[1,2,4]", CartTest.server("mycourse"));
        assertEquals("[]", CartTest.server("cart"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The callFrag extra set to Courses makes Home show CourseFragment, whose three titles are
        // checked next.
        assertEquals("Courses", next.getStringExtra("callFrag"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(CourseFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.fragContainer).getClass());
        RecyclerView courses = home.findViewById(R.id.rvCourseList);
        TestSupport.waitFor(() -> courses.getChildCount() == 3);
        assertEquals("Java Programming for Beginners|Advanced Java: Streams and Concurrency|Building Websites with HTML and CSS",
                MyCoursesAndWishTabsTest.titles(courses));
    }

    @Test
    public void buyNowListsOnlyThatCourse() throws Exception {
        // Course 4 is in the cart, yet the courseID extra limits checkout to that one course and
        // its $299 price.
        TestSupport.call("addtocart", HomeActivity.TOKEN, "{\"course_id\":4}");
        // The permissions are granted before the screen opens, so no Dexter step is needed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        location(true);
        CheckoutActivity checkout = open(new Intent().putExtra("courseID", 4));

        RecyclerView list = checkout.findViewById(R.id.rvCartCoursesList);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Building Websites with HTML and CSS", MyCoursesAndWishTabsTest.titles(list));
        assertEquals("$299", CartTest.text(checkout, R.id.tvTotalAmount));
        assertEquals("India", CartTest.text(checkout, R.id.tvCountryName));
    }

    @Test
    public void unpaidDropInBuysNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        location(true);
        CheckoutActivity checkout = open(new Intent());

        // The real Drop-in with the code's placeholder token answers with an error.
        ShadowActivity.IntentForResult dropIn = choosePayPal(checkout);
        // A real DropInActivity is built from the Intent the screen sent, and the test waits until
        // it finishes with an error result.
        DropInActivity real = Robolectric.buildActivity(DropInActivity.class, dropIn.intent).setup().get();
        TestSupport.waitFor(real::isFinishing);
        int resultCode = shadowOf(real).getResultCode();
        Intent answer = shadowOf(real).getResultIntent();
        assertNotNull(answer.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR"));
        // That error result is passed back to the checkout.
        shadowOf(checkout).receiveResult(dropIn.intent, resultCode, answer);
        shadowOf(Looper.getMainLooper()).idle();
        // After the error no message dialog is on screen.
        assertNull(message());

        // Closing Drop-in without paying.
        shadowOf(checkout).receiveResult(dropIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Payment cancelled", message().getText().toString());
        assertEquals("[1]", CartTest.server("mycourse"));
        assertEquals("[2]", CartTest.server("cart"));
    }

    @Test
    public void locationOffOrRefusedShowsTheSettingsAlert() throws Exception {
        // With GPS off the screen shows a settings alert when it opens, without going through
        // Dexter.
        location(false);
        CheckoutActivity checkout = open(new Intent());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(alert).getTitle().toString());
        assertEquals("Location permission is needed. Please enable it in app settings.", shadowOf(alert).getMessage().toString());
        // The positive button opens the app's details page in the system settings.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(checkout).getNextStartedActivity().getAction());

        location(true);
        CheckoutActivity refused = open(new Intent());
        // With GPS on and no permission yet, no new alert appears until Dexter's answer arrives.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        answerPermission(refused, false);
        // A refusal brings up a second Permission Required alert, and the country field stays
        // empty.
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(second).getTitle().toString());
        assertEquals("", CartTest.text(refused, R.id.tvCountryName));
    }
}
