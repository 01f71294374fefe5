package com.calvatix;

import android.app.Application;

import com.calvatix.activity.HomeActivity;
import com.calvatix.utility.Preference;

/**
 * The Application. It restores the stored session at start and holds the index of the lecture
 * being played, shared by tap, next, previous and auto-advance in CourseLecturesActivity2.
 */
public class App extends Application {
    public static int videoPosition;

    public static int getVideoPosition() {
        return videoPosition;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // "" when nobody is signed in: HomeActivity then opens as a guest.
        HomeActivity.TOKEN = Preference.getInstance(this).getString("token");
    }
}
