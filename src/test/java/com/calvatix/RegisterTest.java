/*
 * Drives account creation from the guest paths into RegisterActivity and checks both outcomes.
 * Success must start a fresh signed-in home task; refusals come either from the screen's own field
 * checks or from the server. Tests move between screens by taking the intent each screen records
 * and building the next activity from it, so nothing is really launched. fill both enters the four
 * fields and taps register, so each call to it is one submission.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatix.activity.CoursesListActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.LoginActivity;
import com.calvatix.activity.RegisterActivity;
import com.calvatix.activity.WelcomeActivity;
import com.calvatix.utility.Preference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing up, and the Welcome screen a guest meets. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Removes and returns the oldest recorded start, or null when none is left, so each call moves
     * on to the next intent.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void fill(Activity register, String first, String last, String email, String password) {
        ((EditText) register.findViewById(R.id.etFirstName)).setText(first);
        ((EditText) register.findViewById(R.id.etLastName)).setText(last);
        ((EditText) register.findViewById(R.id.etEmail)).setText(email);
        ((EditText) register.findViewById(R.id.etPassword)).setText(password);
        // This tap is what submits; the fields are set first so the screen validates the new
        // values.
        register.findViewById(R.id.tvRegister).performClick();
    }

    @Test
    public void guestCartTapLeadsThroughWelcomeToANewSignedInAccount() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HomeActivity.TOKEN is empty after startServer, so this is a guest's cart tap and it
        // leads to WelcomeActivity.
        home.findViewById(R.id.rlCart).performClick();
        Intent welcomeIntent = next(home);
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.tvSignUp).performClick();
        Intent registerIntent = next(welcome);
        assertEquals(RegisterActivity.class.getName(), registerIntent.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        // The accented first name checks that non-ASCII text survives the form encoding and the
        // server's UTF-8 decoding.
        fill(register, "José", "Arcadio", "cara@learn.example", "secret12");
        // Registration answers asynchronously; peek leaves the intent in place for next to take
        // below.
        TestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        Intent homeIntent = next(register);
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks that both are set while ignoring any other flags on
        // the intent.
        assertEquals(flags, homeIntent.getFlags() & flags);
        // Success must leave the same token in Preference and in HomeActivity.TOKEN; that token is
        // then used to read the profile straight from the server.
        String token = Preference.getInstance(register).getString("token");
        assertEquals(token, HomeActivity.TOKEN);
        // Null data makes call send a GET carrying only the Bearer header.
        JSONObject profile = TestSupport.call("getprofile", token, null).getJSONObject("response_data");
        assertEquals("José", profile.getString("first_name"));
        // Signed-in calls of the app itself go through with a name that is not plain ASCII.
        HomeActivity signedIn = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The user name is filled in only after the account tab's own request returns, hence the
        // wait.
        signedIn.findViewById(R.id.llAccount).performClick();
        TextView name = signedIn.findViewById(R.id.tvUserName);
        TestSupport.waitFor(() -> name.getText().length() > 0);
        assertEquals("José Arcadio", name.getText().toString());
        // The new account's credentials log in.
        assertEquals("success", TestSupport.call("login", "",
                "{\"email_address\":\"cara@learn.example\",\"password\":\"secret12\"}").getString("response_status"));
    }

    @Test
    public void welcomeOffersLogInAndAGuestFilterTapMeetsWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tvLogin).performClick();
        assertEquals(LoginActivity.class.getName(), next(welcome).getComponent().getClassName());
        // The back arrow only finishes the welcome screen; isFinishing confirms that finish was
        // requested.
        welcome.findViewById(R.id.ivBack).performClick();
        assertTrue(welcome.isFinishing());

        // TOKEN is still empty here, so the filter tap is a guest's and must lead to
        // WelcomeActivity.
        CoursesListActivity list = Robolectric.buildActivity(CoursesListActivity.class,
                new Intent().putExtra("name", "All")).setup().get();
        list.findViewById(R.id.iv_filter).performClick();
        assertEquals(WelcomeActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void eachLocalCheckIsReportedInTurn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row keeps three fields valid and breaks one, so only that field's message can
        // appear; the fifth entry is the expected text. "cara@learn" has no dot after the @, and
        // "secret" is shorter than the valid "secret12".
        String[][] cases = {
                {"", "Lee", "cara@learn.example", "secret12", register.getString(R.string.screen_first_name_error)},
                {"Cara", "", "cara@learn.example", "secret12", register.getString(R.string.screen_last_name_error)},
                {"Cara", "Lee", "", "secret12", register.getString(R.string.email_address_error)},
                {"Cara", "Lee", "cara@learn", "secret12", register.getString(R.string.valid_email_address_error)},
                {"Cara", "Lee", "cara@learn.example", "", register.getString(R.string.pass_error)},
                {"Cara", "Lee", "cara@learn.example", "secret", register.getString(R.string.password_sould_be)},
        };
        for (String[] c : cases) {
            // The same activity is reused; fill overwrites all four fields, so no value carries
            // over from the previous case.
            fill(register, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], LoginTest.dialogText());
        }
        // Nothing was started, so no case got through to a successful sign-up.
        assertNull(next(register));
    }

    @Test
    public void usedEmailGetsTheServersMessage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "Asha", "Again", "asha@learn.example", "secret12");
        // The dialog appears only after the server's answer arrives.
        TestSupport.waitFor(() -> LoginTest.dialogText() != null);

        assertEquals("This email address is already registered", LoginTest.dialogText());
        assertNull(next(register));
        // startServer reset TOKEN to empty, and it must stay empty after a refusal.
        assertEquals("", HomeActivity.TOKEN);
    }
}
