/*
 * Robolectric tests of the account tab in HomeActivity, run against the server that TestSupport
 * starts before each test and stops after it. accountTab builds HomeActivity, opens the tab and,
 * for a signed-in user, waits for the profile name that arrives from the server. click pairs a
 * click with the next intent Robolectric recorded. signOutDialog opens the sign-out confirmation
 * and checks its message. The tests cover the signed-in profile, confirming and cancelling
 * sign-out, the rows and links, and the guest layout.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.ChangePasswordActivity;
import com.calvatix.activity.DownloadOptionActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.LoginActivity;
import com.calvatix.activity.ProfileActivity;
import com.calvatix.activity.RegisterActivity;
import com.calvatix.activity.StatusActivity;
import com.calvatix.utility.Preference;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Each test runs against the server started here, and tearDown stops it again because
        // JUnit runs @After even when a test fails.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Home with the account tab open; when signed in, waits for the profile header. */
    private static HomeActivity accountTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.llAccount).performClick();
        // A non-empty static TOKEN marks a signed-in session. The name is filled in after setup,
        // so it is polled rather than read at once, and a guest has no profile answer to wait for.
        if (!HomeActivity.TOKEN.isEmpty()) {
            TextView name = home.findViewById(R.id.tvUserName);
            TestSupport.waitFor(() -> name.getText().length() > 0);
        }
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static Intent click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Robolectric keeps started intents in a list, and this call takes the oldest one or gives
        // null when none is there. Each click consumes its own intent, so a loop of clicks checks
        // each row separately.
        return shadowOf(home).getNextStartedActivity();
    }

    private static Dialog signOutDialog(HomeActivity home) {
        home.findViewById(R.id.tvSignOut).performClick();
        // This is the most recently created dialog. Checking its message here makes a different
        // dialog fail at this point rather than later.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_sign_out), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        return dialog;
    }

    @Test
    public void signedInShowsTheProfileAndSignsOutOnConfirm() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        HomeActivity home = accountTab();
        // A Google account is stored so that the assertion after sign-out shows that the Google
        // sign-in is cleared too, not only the app's own session.
        Storage.getInstance(home).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());

        assertEquals("Asha Rao", text(home, R.id.tvUserName));
        assertEquals("asha@learn.example", text(home, R.id.tvEmail));
        assertEquals(View.GONE, home.findViewById(R.id.llLogin).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llAccountSetting).getVisibility());
        assertEquals("LS Academy v1.4", text(home, R.id.tvVersionCode));

        // Confirming runs Preference.logoutUser: the session keys are removed, TOKEN is reset to
        // "" and HomeActivity is started as a fresh task.
        signOutDialog(home).findViewById(R.id.btn_submit).performClick();
        assertNull(GoogleSignIn.getLastSignedInAccount(home));
        assertEquals("", HomeActivity.TOKEN);
        Preference preference = Preference.getInstance(home);
        for (String key : new String[]{"token", "user_id", "user_detail", "cart_count"}) {
            // getString returns "" for a missing key, so "" here means each key was removed.
            assertEquals(key, "", preference.getString(key));
        }
        Intent guestHome = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), guestHome.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking leaves any other flags free; the intent passes only when both NEW_TASK and
        // CLEAR_TASK are set.
        assertEquals(flags, guestHome.getFlags() & flags);
    }

    @Test
    public void cancellingSignOutChangesNothing() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        String token = HomeActivity.TOKEN;
        HomeActivity home = accountTab();

        Dialog dialog = signOutDialog(home);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses the dialog. The static token and the stored token keep their
        // earlier value, and no screen is started.
        assertEquals(token, HomeActivity.TOKEN);
        assertEquals(token, Preference.getInstance(home).getString("token"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rowsAndLinksStartTheirScreens() throws Exception {
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
        HomeActivity home = accountTab();

        Object[][] screens = {
                {R.id.llAccountSecurity, ProfileActivity.class}, {R.id.llChangePass, ChangePasswordActivity.class},
                {R.id.llStatus, StatusActivity.class}, {R.id.llDownloadOption, DownloadOptionActivity.class},
        };
        // Each row must start its own activity. A row that starts nothing gives a null intent and
        // fails on getComponent.
        for (Object[] s : screens) {
            assertEquals(((Class<?>) s[1]).getName(), click(home, (Integer) s[0]).getComponent().getClassName());
        }
        Object[][] links = {
                {R.id.llAboutCalvaTix, "https://learning-portal.example/about-us"},
                {R.id.llAboutCalvaTixBusiness, "https://learning-portal.example/teaching"},
                {R.id.llFrequentlyAskedQue, "https://learning-portal.example/faqs"},
                {R.id.tvInstructor, "https://learning-portal.example/teacher-signup"},
        };
        // Each link is a VIEW intent whose data string is the page URL.
        for (Object[] l : links) {
            Intent browser = click(home, (Integer) l[0]);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(l[1], browser.getDataString());
        }
        Intent chooser = click(home, R.id.llShareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and its text must carry
        // the app's store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.calvatix"));
    }

    @Test
    public void guestGetsLogInAndSignUpLinks() throws Exception {
        HomeActivity home = accountTab();

        // Without signIn the guest layout shows: the login block is visible, the email row and
        // sign-out are hidden, and the two links start the login and register screens.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llLogin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llEmail).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvSignOut).getVisibility());
        assertEquals(LoginActivity.class.getName(), click(home, R.id.tvLogin).getComponent().getClassName());
        assertEquals(RegisterActivity.class.getName(), click(home, R.id.tvSignUp).getComponent().getClassName());
    }
}
