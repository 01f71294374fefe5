/*
 * Opens DownloadOptionActivity, checks its toolbar title, and clicks each of the two switches
 * twice. After each click it idles the main looper and reads the Snackbar text from the window's
 * view tree. snackbarText walks that tree depth first and keeps the last match it meets, so when
 * several Snackbar text views are attached, the one latest in child order wins.
 */
package com.calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calvatix.activity.DownloadOptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each switch of the download options shows its message. */
@RunWith(RobolectricTestRunner.class)
public class DownloadOptionTest {

    /** The text of the Snackbar shown last on the screen, or null. */
    private static String snackbarText(View view) {
        String found = null;
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inChild = snackbarText(((ViewGroup) view).getChildAt(i));
                // A match found in a later child replaces one found earlier.
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    @Test
    public void eachSwitchShowsItsMessage() {
        DownloadOptionActivity activity = Robolectric.buildActivity(DownloadOptionActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.download_option), activity.<Toolbar>findViewById(R.id.toolbarDownloadOption).getTitle());

        // Pairs of a switch id and the message string expected for it.
        int[][] switches = {{R.id.sbWifiOnly, R.string.download_wifi_only}, {R.id.sbDownloadToCart, R.string.download_sd_card}};
        for (int[] toggle : switches) {
            // On and off again: the same message each time.
            for (int i = 0; i < 2; i++) {
                activity.findViewById(toggle[0]).performClick();
                // Idling the main looper attaches the Snackbar view before the tree is searched.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(activity.getString(toggle[1]), snackbarText(decor));
            }
        }
        // The up arrow closes the screen.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }
}
