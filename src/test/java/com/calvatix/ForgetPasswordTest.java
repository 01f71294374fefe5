/*
 * Tests ForgetPasswordActivity. submit() types an email and clicks Submit, and the text of the
 * latest dialog, read through LoginTest.dialogText(), shows the outcome. Empty or malformed input
 * is reported without waiting, so that test asserts at once. The known and unknown address cases
 * wait for the server's dialog to appear. A known address ends at the login screen on a cleared
 * task; an unknown one starts no screen.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calvatix.activity.ForgetPasswordActivity;
import com.calvatix.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Forgot password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static void submit(ForgetPasswordActivity forget, String email) {
        ((EditText) forget.findViewById(R.id.etEmail)).setText(email);
        forget.findViewById(R.id.tvSubmit).performClick();
    }

    @Test
    public void knownEmailGetsTheLinkMessageAndLeadsToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForget).performClick();
        // The intent is only recorded, so the forget screen is built from it explicitly.
        Intent forgetIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), forgetIntent.getComponent().getClassName());

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, forgetIntent).setup().get();
        submit(forget, "asha@learn.example");
        TestSupport.waitFor(() -> LoginTest.dialogText() != null);
        assertEquals("A link to reset your password has been sent to asha@learn.example", LoginTest.dialogText());

        // The dialog's button starts login. Both new-task and clear-task flags are required, so
        // the forget screen is not left on the task behind login.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        Intent loginIntent = shadowOf(forget).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags ignores any other flags the intent carries.
        assertEquals(flags, loginIntent.getFlags() & flags);
    }

    @Test
    public void emptyThenInvalidEmailAreReportedLocally() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        submit(forget, "");
        assertEquals(forget.getString(R.string.email_address_error), LoginTest.dialogText());
        // An address with nothing after the @ passes the empty check but fails the format check.
        submit(forget, "asha@");
        assertEquals(forget.getString(R.string.valid_email_address_error), LoginTest.dialogText());
    }

    @Test
    public void unknownEmailGetsTheServersMessageOnly() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        submit(forget, "nobody@learn.example");
        TestSupport.waitFor(() -> LoginTest.dialogText() != null);

        assertEquals("No account found for this email address", LoginTest.dialogText());
        // No screen is started when the server rejects the address.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
