/*
 * Drives the download icon of the first lecture row in CourseLecturesActivity2 against the local
 * test server, including the storage permission request that the Dexter library makes from its own
 * DexterActivity. setUp starts the server, signs in, builds the activity and advances the main
 * looper until the lecture list has rows, so every test can take row 0 from row().
 * tapDownloadAndAsk and answer split the permission flow into two steps: the tap that launches
 * DexterActivity, and a reply the test gives in place of the system dialog. tearDown releases the
 * activity's player before stopping the server.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calvatix.activity.CourseLecturesActivity2;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.karumi.dexter.DexterActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Downloading a lecture from its row, through Dexter's storage permission request. */
@RunWith(RobolectricTestRunner.class)
public class LectureDownloadTest {
    private Application app;
    private CourseLecturesActivity2 activity;

    @Before
    public void setUp() throws Exception {
        // The server comes up before the activity is built, because the activity loads its lecture
        // list from it.
        TestSupport.startServer();
        app = ApplicationProvider.getApplicationContext();
        TestSupport.signIn(app, "asha@learn.example", "password1");
        // Course 1 is the course with three lectures, and "course_video" names its intro video.
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(CourseLecturesActivity2.class,
                new Intent(app, CourseLecturesActivity2.class).putExtra("course_id", 1).putExtra("course_video", "java_beginners_intro.mp4"))
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.rvCourseLectures);
        // The list fills in asynchronously. Each check idles the main looper by 20 ms of virtual
        // time, so posted responses run and the RecyclerView lays out. The wait ends once the
        // adapter is set and at least one child exists.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getAdapter() != null && list.getChildCount() > 0;
        });
    }

    @After
    public void tearDown() {
        // The test never destroys the activity, so its player is released here by hand.
        Player player = activity.<PlayerView>findViewById(R.id.playerView).getPlayer();
        player.release();
        TestSupport.stopServer();
    }

    private View row() {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this depends on setUp having waited for children.
        return activity.<RecyclerView>findViewById(R.id.rvCourseLectures).findViewHolderForAdapterPosition(0).itemView;
    }

    /** Taps the download icon of the first row and runs the DexterActivity it starts to ask for the permission. */
    private DexterActivity tapDownloadAndAsk() {
        row().findViewById(R.id.ivDownload).performClick();
        // Idling runs the click's posted work before the started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // activities started afterwards.
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        return Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
    }

    /** Answers the permission request DexterActivity made. */
    private static void answer(DexterActivity dexter, int result) {
        // The system's permission screen, which the test answers in its place.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dexter).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Every requested permission gets the same result, with one entry per requested name so
        // the arrays line up.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets the callbacks that Dexter posts to the main looper reach the app before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionDownloadsTheLecture() throws Exception {
        DexterActivity dexter = tapDownloadAndAsk();
        // The shadow's granted set and the result array are separate, so both are set to say
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(dexter, PackageManager.PERMISSION_GRANTED);
        assertTrue(dexter.isFinishing());
        View row = row();
        View completed = row.findViewById(R.id.ivCompleted);
        // The download finishes off the main thread, so the test waits for the completed mark
        // instead of checking once.
        TestSupport.waitFor(() -> completed.getVisibility() == View.VISIBLE);
        ProgressBar progress = row.findViewById(R.id.progressBar);
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ivDownload).getVisibility());
        // The first lecture is saved as java_b_1.mp4 under the app's external files dir and must
        // hold 32 * 1024 = 32768 bytes.
        assertEquals(32 * 1024, new File(app.getExternalFilesDir(null), "java_b_1.mp4").length());
    }

    @Test
    public void deniedPermissionDownloadsNothing() throws Exception {
        // Denied once (the app may ask again): nothing happens.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With the rationale flag true, the denial is not treated as permanent, so no alert may
        // appear.
        answer(tapDownloadAndAsk(), PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Denied for good: the settings alert, whose button opens the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // A second tap starts a fresh DexterActivity. This time the rationale flag is false, so
        // the denial counts as permanent.
        answer(tapDownloadAndAsk(), PackageManager.PERMISSION_DENIED);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_required), shadowOf(alert).getTitle().toString());
        assertEquals(app.getString(R.string.internal_storage_need), shadowOf(alert).getMessage().toString());
        assertEquals(app.getString(R.string.goto_settings), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings intent is started from the lectures activity, not from DexterActivity.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.calvatix", settings.getDataString());

        // Neither denial may start a download: the icon stays and no file is written.
        assertEquals(View.VISIBLE, row().findViewById(R.id.ivDownload).getVisibility());
        assertFalse(new File(app.getExternalFilesDir(null), "java_b_1.mp4").exists());
    }

    @Test
    public void failedDownloadBringsTheIconBack() throws Exception {
        // Permission is granted up front, so the tap needs no answer from the test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stopping the server makes the download request fail.
        TestSupport.stopServer();
        View row = row();
        row.findViewById(R.id.ivDownload).performClick();
        // The failure is reported asynchronously. The wait needs both the icon back and the
        // progress bar gone.
        TestSupport.waitFor(() -> row.findViewById(R.id.ivDownload).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, row.findViewById(R.id.ivCompleted).getVisibility());
        assertFalse(new File(app.getExternalFilesDir(null), "java_b_1.mp4").exists());
    }
}
