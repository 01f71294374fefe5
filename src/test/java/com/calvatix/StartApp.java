/*
 * Resolves the launcher activity from the package manager and builds it by class name against the
 * local server. It then waits for the featured list's rows and for the banner's progress view to
 * go away, walks the view tree printing texts, and draws the decor view into a bitmap. Native
 * graphics mode and the fixed screen qualifiers give the window real pixels and a size, so the
 * drawing has content. The only assertion is on the written file's length.
 */
package com.calvatix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): starts the backend stand-in and the
 * launcher, prints the texts on screen and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("com.calvatix");
        // Loading the class named by the launch intent means a change of launcher activity needs
        // no edit here.
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView featured = home.findViewById(R.id.rvFeaturedList);
        // The adapter is set only when the home answer arrives; also requiring a row avoids
        // capturing an empty list.
        TestSupport.waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getItemCount() > 0);
        View bannerProgress = home.findViewById(R.id.progressImage);
        // Picasso delivers its images in batches after a delay: let the clock run while waiting.
        for (int i = 0; i < 100 && bannerProgress.getVisibility() != View.GONE; i++) {
            // Each round advances the main looper's clock by 100 ms, for at most 100 rounds or 10
            // s of looper time. The short real sleep gives background threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = home.getWindow().getDecorView();
        printTexts(root);
        // The decor view has already been laid out at the configured screen size, which gives the
        // bitmap its width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        TestSupport.stopServer();
        assertTrue(file.length() > 0);
    }

    private static void printTexts(View view) {
        // Returning before the recursion skips whole hidden subtrees, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels print no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
