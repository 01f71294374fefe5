package com.calvatix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvatix.activity.HomeActivity;
import com.calvatix.stubs.BackendStub;
import com.calvatix.utility.Preference;
import com.squareup.picasso.PicassoProvider;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;

/** Test helper: a fresh backend stand-in on a free port, the server setting, signing in, waiting. */
public final class TestSupport {
    public static BackendStub server;

    /** Starts a new stand-in (fresh seed state) and points the app at it. */
    public static void startServer() throws Exception {
        stopServer();
        server = BackendStub.start(0);
        System.setProperty("calvatix.server", server.url());
        HomeActivity.TOKEN = "";
        try {
            Robolectric.setupContentProvider(PicassoProvider.class);
        } catch (IllegalStateException alreadySetUp) {
            // Picasso's singleton survives between tests of one class.
        }
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls an endpoint of the stand-in directly (a POST when data is given, else a GET). */
    public static JSONObject call(String endpoint, String token, String data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/api/users/" + endpoint).openConnection();
        if (!token.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (data != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Stores a session as a login does, without going through the login screen. */
    public static void signIn(Context context, String email, String password) throws Exception {
        JSONObject data = call("login", "", "{\"email_address\":\"" + email + "\",\"password\":\"" + password + "\"}")
                .getJSONObject("response_data");
        Preference.getInstance(context).putString("user_detail", data.toString());
        Preference.getInstance(context).putString("user_id", data.getString("user_id"));
        Preference.getInstance(context).putString("token", data.getString("token"));
        HomeActivity.TOKEN = data.getString("token");
    }
}
