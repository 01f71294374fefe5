package com.calvatix.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvatix.activity.HomeActivity;

/**
 * The app's stored strings (session, cart count, resume card) in SharedPreferences. getString
 * gives "" for a missing key, and putString with null removes the key.
 */
public class Preference {
    private static final String PREF_NAME = "calvatix_pref";
    private static Preference instance;
    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * Only for logoutUser, which works from its own context argument.
     */
    public Preference() {
    }

    private Preference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per Application (a test host starts a new Application per test).
     */
    public static synchronized Preference getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new Preference(appContext);
        }
        return instance;
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Forgets the session and the cart count, then opens HomeActivity as a fresh task: the guest
     * home.
     */
    public void logoutUser(Context context) {
        getInstance(context).sharedPreferences.edit()
                .remove("token")
                .remove("user_id")
                .remove("user_detail")
                .remove("cart_count")
                .apply();
        HomeActivity.TOKEN = "";
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
