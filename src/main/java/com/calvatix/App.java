package com.calvatix;

import android.app.Application;
import android.net.Uri;

import com.calvatix.activity.HomeActivity;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Preference;
import com.squareup.picasso.Picasso;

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
        // Images go through the same calvatix.server setting as the app's requests.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(request -> request.uri == null ? request
                    : request.buildUpon().setUri(Uri.parse(VolleyService.serverUrl(request.uri.toString()))).build()).build());
        } catch (IllegalStateException alreadySet) {
            // A test host starts a new Application in the same process; the first Picasso stays.
        }
    }
}
