/*
 * Drives LoginActivity's form against the test server: a correct login, each empty field, a wrong
 * password and an unreachable server. logIn builds a fresh activity, fills both fields and taps
 * the login button. The outcome shows up either as a started HomeActivity intent or as the message
 * in the app's dialog, which dialogText reads. A successful session is checked in two places, the
 * Preference store and the static HomeActivity.TOKEN, and the two must match.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.LoginActivity;
import com.calvatix.utility.Preference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Returns null while no dialog has been shown, which makes it usable directly as a wait
     * condition. It is package-visible, not private.
     */
    static String dialogText() {
        return ShadowDialog.getLatestDialog() == null ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // The click returns before the server answers, so callers wait for the intent or dialog.
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }

    @Test
    public void rightCredentialsStoreTheSessionAndOpenHomeSignedIn() throws Exception {
        LoginActivity login = logIn("asha@learn.example", "password1");
        // peekNextStartedActivity leaves the intent queued for the getNextStartedActivity call
        // below.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking lets other flags be set too, but both NEW_TASK and CLEAR_TASK must be present.
        assertEquals(flags, home.getFlags() & flags);
        Preference preference = Preference.getInstance(login);
        assertFalse(preference.getString("token").isEmpty());
        assertEquals(preference.getString("token"), HomeActivity.TOKEN);
        // user_detail is stored as a JSON string holding the signed-in account.
        assertEquals("asha@learn.example", new JSONObject(preference.getString("user_detail")).getString("email_address"));

        // Home opened by that intent is signed in: its account tab shows Asha's profile.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The account tab loads the profile asynchronously, so the name is awaited until it is
        // non-empty.
        homeActivity.findViewById(R.id.llAccount).performClick();
        TextView name = homeActivity.findViewById(R.id.tvUserName);
        TestSupport.waitFor(() -> name.getText().length() > 0);
        assertEquals("Asha Rao", name.getText().toString());
    }

    @Test
    public void emptyEmailThenEmptyPasswordAreReportedLocally() {
        LoginActivity login = logIn("", "password1");
        // An empty email is rejected without a server call: the dialog text is read right after
        // the tap, with no wait.
        assertEquals(login.getString(R.string.email_error), dialogText());

        ((EditText) login.findViewById(R.id.etEmail)).setText("asha@learn.example");
        ((EditText) login.findViewById(R.id.etPassword)).setText("");
        login.findViewById(R.id.tvLogin).performClick();
        // The email is checked before the password. The password error appears only once the email
        // is filled.
        assertEquals(login.getString(R.string.pass_error), dialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        LoginActivity login = logIn("asha@learn.example", "wrong-pass");
        TestSupport.waitFor(() -> dialogText() != null);

        assertEquals("The password is incorrect", dialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the stored token as the empty string and the static token empty
        // too.
        assertEquals("", Preference.getInstance(login).getString("token"));
        assertEquals("", HomeActivity.TOKEN);
    }

    @Test
    public void unreachableServerShowsTheNoConnectionMessage() throws Exception {
        TestSupport.stopServer();
        LoginActivity login = logIn("asha@learn.example", "password1");
        TestSupport.waitFor(() -> dialogText() != null);

        // The no-connection text comes from the app's own string resource, not from the server.
        assertEquals(login.getString(R.string.error_no_connection), dialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
