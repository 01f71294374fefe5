/*
 * Exercises the change-password screen under Robolectric while the user asha is signed in against
 * a local server. The save helper fills the three fields and taps Save, and the result is read
 * from the message dialog through LoginTest.dialogText. The login helper then calls the server's
 * login endpoint directly with a candidate password, which shows whether the server-side password
 * really changed or stayed password1.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.ChangePasswordActivity;
import com.calvatix.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Changing the password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Each test starts signed in as asha with password1, and each one relies on that password
        // being the current one.
        TestSupport.signIn(ApplicationProvider.getApplicationContext(), "asha@learn.example", "password1");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * The three fields are filled first and Save is tapped last, so any check or request starts
     * only on the click.
     */
    private static void save(ChangePasswordActivity change, String old, String fresh, String confirm) {
        ((EditText) change.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) change.findViewById(R.id.etNewPassword)).setText(fresh);
        ((EditText) change.findViewById(R.id.etConfirmPassword)).setText(confirm);
        change.findViewById(R.id.tvSave).performClick();
    }

    private static String login(String password) throws Exception {
        // The JSON is built by concatenation, so the passwords used here contain no quotes or
        // backslashes; the result is the response_status string, such as success or failed.
        return TestSupport.call("login", "", "{\"email_address\":\"asha@learn.example\",\"password\":\"" + password + "\"}")
                .getString("response_status");
    }

    @Test
    public void changedPasswordClosesTheScreenAndThenLogsIn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The screen is reached the way a user gets there, by opening the Account tab in Home and
        // then the change-password entry.
        home.findViewById(R.id.llAccount).performClick();
        home.findViewById(R.id.llChangePass).performClick();
        Intent changeIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), changeIntent.getComponent().getClassName());

        // The Intent Home produced is the one used to build the screen, so any extras Home adds
        // reach it.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeIntent).setup().get();
        save(change, "password1", "newsecret9", "newsecret9");
        TestSupport.waitFor(() -> LoginTest.dialogText() != null);
        assertEquals("Your password has been changed", LoginTest.dialogText());
        // The success dialog alone does not close the screen.
        assertFalse(change.isFinishing());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // Only the dialog's submit button finishes the activity.
        assertTrue(change.isFinishing());
        assertEquals("success", login("newsecret9"));
        // After the change the new password logs in and the old one is refused, which proves the
        // server stored the change.
        assertEquals("failed", login("password1"));
    }

    @Test
    public void fiveLocalChecksAreReportedInTurn() throws Exception {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row passes every check before its own and fails exactly one, in the order the form
        // checks them; for example, the six-character short6 is refused where the ten-character
        // newsecret9 passes.
        String[][] cases = {
                {"", "newsecret9", "newsecret9", change.getString(R.string.please_enter_current_password)},
                {"password1", "", "newsecret9", change.getString(R.string.please_enter_new_password)},
                {"password1", "short6", "short6", change.getString(R.string.password_sould_be)},
                {"password1", "newsecret9", "", change.getString(R.string.please_enter_confirm_password)},
                {"password1", "newsecret9", "newsecret8", change.getString(R.string.confirm_password_sould_be_same)},
        };
        for (String[] c : cases) {
            save(change, c[0], c[1], c[2]);
            // The dialog is read straight after the click with no wait.
            assertEquals(c[3], LoginTest.dialogText());
        }
        // None of the five cases changed the password on the server.
        assertEquals("success", login("password1"));
    }

    @Test
    public void wrongCurrentPasswordShowsTheServersMessageAndKeepsTheForm() throws Exception {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        save(change, "not-mine1", "newsecret9", "newsecret9");
        TestSupport.waitFor(() -> LoginTest.dialogText() != null);

        // The server's own wording is shown in the dialog.
        assertEquals("The current password is incorrect", LoginTest.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // Dismissing this error dialog leaves the form open, unlike the success path.
        assertFalse(change.isFinishing());
        assertEquals("success", login("password1"));
    }
}
