/*
 * Checks two screens reached through the app. The profile screen opened from Account security must
 * show the signed-in account's name and email address. The status screen must show the version and
 * report online or offline from the connectivity state at the moment it is created.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.ProfileActivity;
import com.calvatix.activity.StatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Profile and Status screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStatusTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Reads a TextView's text as a String so it can be compared with assertEquals.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountSecurityShowsTheSignedInUser() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "ben@learn.example", "password2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The account tab must be open before its Account security row can be tapped.
        home.findViewById(R.id.llAccount).performClick();
        home.findViewById(R.id.llAccountSecurity).performClick();
        Intent profileIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profileIntent.getComponent().getClassName());

        // Building the profile screen from the recorded intent keeps any extras HomeActivity put
        // on it.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        // The values come from the seeded account signed in above.
        assertEquals("Ben Cole", text(profile, R.id.tvName));
        assertEquals("ben@learn.example", text(profile, R.id.tvEmail));
    }

    @Test
    public void statusShowsTheVersionAndOnlineOrOffline() {
        // Robolectric reports an active network by default, so a screen built now shows the online
        // string.
        StatusActivity online = Robolectric.buildActivity(StatusActivity.class).setup().get();
        assertEquals("1.4", text(online, R.id.tvVersion));
        assertEquals(online.getString(R.string.screen_online), text(online, R.id.tvNetwork));

        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, a StatusActivity created afterwards reads offline, so a new
        // instance is built to see the changed state at creation.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StatusActivity offline = Robolectric.buildActivity(StatusActivity.class).setup().get();
        assertEquals(offline.getString(R.string.screen_offline), text(offline, R.id.tvNetwork));
    }
}
