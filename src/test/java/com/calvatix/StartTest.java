/*
 * Checks the state a cold start leaves. The launcher resolves to HomeActivity, which opens on the
 * Featured fragment with only that tab's label in the selected colour and no token set. A session
 * stored in preferences is restored into HomeActivity.TOKEN when the application's onCreate runs
 * again.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.HomeActivity;
import com.calvatix.fragment.FeatureFragment;
import com.calvatix.utility.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens home on the Featured tab; a stored session stays signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void launcherOpensHomeOnFeaturedTab() {
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("com.calvatix");
        // Checking the launcher component first makes a manifest change fail here, before any
        // screen is built.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof FeatureFragment);
        // The colours are resolved from resources, so the check follows any change to the colour
        // values.
        int selected = ContextCompat.getColor(home, R.color.colorPrimaryDark);
        int other = ContextCompat.getColor(home, R.color.tabColor);
        assertEquals(selected, home.<TextView>findViewById(R.id.tvFeatured).getCurrentTextColor());
        for (int id : new int[]{R.id.tvSearch, R.id.tvCourse, R.id.tvWish, R.id.tvAccount}) {
            assertEquals(other, home.<TextView>findViewById(id).getCurrentTextColor());
        }
        // This is a guest start: startServer cleared the token and nothing has set it since.
        assertEquals("", HomeActivity.TOKEN);
    }

    @Test
    public void storedSessionIsRestoredAtStart() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        String token = HomeActivity.TOKEN;
        // Clearing the static token leaves Preference as its only source, so the assertion proves
        // that onCreate reads it back.
        HomeActivity.TOKEN = "";
        ((App) ApplicationProvider.getApplicationContext()).onCreate();
        assertEquals(token, HomeActivity.TOKEN);
    }
}
